/*
 * Reuses DeleteAction's selection tracking, enabling and compound delete, and adds a clipboard
 * copy before the delete.
 */
package com.miremex.actions.edit;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.List;

import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Cut: copies the selected elements to the clipboard (as Copy does), then deletes them (as Delete
 * does, one undoable command).
 */
public class CutAction extends DeleteAction {

	public CutAction() {
		super("Cu&t", ActionFactory.CUT.getId(), IWorkbenchCommandConstants.EDIT_CUT); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		// Deletes only when something was copied; if nothing was, the clipboard has still been
		// cleared but nothing is deleted.
		if (EditUtils.copyToClipboard((List<AbstractModelElement>) (List<?>) selection.toList())) {
			super.run();
		}
	}
}
