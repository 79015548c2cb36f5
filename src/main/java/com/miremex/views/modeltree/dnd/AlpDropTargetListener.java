/*
 * Every drag phase calls accept, which allows a copy only when the data is of the file transfer
 * type and the source offers copying. Otherwise the drop is refused. On drop, the paths are handed
 * to OpenModelAction.openProjects.
 */
package com.miremex.views.modeltree.dnd;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;

import com.miremex.actions.file.OpenModelAction;

/**
 * Drop target of model files: files dropped here (from the system) are opened as models.
 * Other data is refused.
 */
public class AlpDropTargetListener extends DropTargetAdapter {
	@Override
	public void dragEnter(DropTargetEvent event) {
		accept(event);
	}

	@Override
	public void dragOver(DropTargetEvent event) {
		accept(event);
	}

	@Override
	public void dropAccept(DropTargetEvent event) {
		accept(event);
	}

	@Override
	public void drop(DropTargetEvent event) {
		// Anything other than a non-empty array of paths cancels the drop.
		if (!(event.data instanceof String[] files) || files.length == 0) {
			event.detail = DND.DROP_NONE;
			return;
		}
		// LinkedHashSet keeps the paths in drop order.
		Set<String> paths = new LinkedHashSet<>(Set.of(files));
		OpenModelAction.openProjects(paths, true, false, false);
	}

	private static void accept(DropTargetEvent event) {
		event.detail = FileTransfer.getInstance().isSupportedType(event.currentDataType)
				&& (event.operations & DND.DROP_COPY) != 0 ? DND.DROP_COPY : DND.DROP_NONE;
	}
}
