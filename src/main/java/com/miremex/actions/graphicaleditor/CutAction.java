/*
 * Cuts from the graphical canvas. selectionChanged records the viewer's container and gates
 * enablement through ActionUtils before handing the event to the superclass. The delete command
 * built by the superclass is wrapped so that executing or redoing it clears the canvas selection,
 * and undoing it restores the selection held when the command was built.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractProxyCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;

import java.util.Collection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class CutAction extends com.miremex.actions.edit.CutAction {

	private AbstractContainerElement container;

	public CutAction(){
		super();
	}

	
	@Override
	public ICommand createCompoundDeleteCommand(Collection<?> selectedConditions) {
		// Captured now because the inherited selection field changes with later events, and undo
		// must restore this one.
		final IStructuredSelection previousSelection = selection;
		final ICommand supersResultCommand = super.createCompoundDeleteCommand(selectedConditions);
		return new AbstractProxyCommand(container, supersResultCommand) {
			@Override
			public void execute() {
				super.execute();
				getOpenedEditor().getViewer().setSelectionEmpty(true);
			}
	
			@Override
			protected void redoEpilogue() {
				super.redoEpilogue();
				getOpenedEditor().getViewer().setSelectionEmpty(true);
			};
	
			@Override
			protected void undoEpilogue() {
				getOpenedEditor().getViewer().setSelection((ISelection)previousSelection);
			};
		};

	}



	@Override
	public void selectionChanged(SelectionChangedEvent event) {

		if(event.getSelectionProvider() instanceof FigureCanvasViewer){
			container = ((FigureCanvasViewer)event.getSelectionProvider()).getContainerElement();
		}
		else {
			container = null;
		}
		// The superclass only sees events that pass this check, so its stored selection is the
		// last one for which cut was enabled.
		boolean enabled = ActionUtils.isDeleteCutActionEnabled(event, container);
		setEnabled(enabled);
		if(!enabled){
			return;
		}
		super.selectionChanged(event);
	}
}
