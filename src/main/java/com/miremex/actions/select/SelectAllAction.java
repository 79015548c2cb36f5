/*
 * A select-all action that selects every element in one FigureCanvasViewer. The viewer comes from
 * the constructor or from the last selection provider that reported a change, and when no viewer
 * is known run does nothing.
 */
package com.miremex.actions.select;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.actions.ActionFactory;

public class SelectAllAction extends Action implements ISelectionChangedListener {

	private FigureCanvasViewer viewer;

	public SelectAllAction() {
		setId(ActionFactory.SELECT_ALL.getId());
		setActionDefinitionId("com.miremex.commands.SelectAllCommand");
		setText(GraphicalEditorMessages.selectAll);
	}
	
	public SelectAllAction(FigureCanvasViewer viewer) {
		this();
		this.viewer = viewer;
	}

	public void run() {
		if(viewer != null) {
			viewer.setSelectionToAll(true);
		}
	}

	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		ISelectionProvider provider = event.getSelectionProvider();
		// A provider that is not a FigureCanvasViewer clears the target, so run stays a no-op
		// until a canvas viewer reports a selection again.
		viewer =  provider instanceof FigureCanvasViewer ? (FigureCanvasViewer) provider : null;
	}
	
}
