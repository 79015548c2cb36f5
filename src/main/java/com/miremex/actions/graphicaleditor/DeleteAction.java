/*
 * Deletes from the graphical canvas in the same way as CutAction. The viewer's container is
 * recorded on each selection event, and enablement is decided by ActionUtils. The superclass's
 * delete command is wrapped in a proxy tied to that container, which empties the canvas selection
 * after execute and redo and puts the earlier selection back on undo.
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

public class DeleteAction extends com.miremex.actions.edit.DeleteAction{
	private AbstractContainerElement container;
	

   
	public DeleteAction() {
        super();
    }
	
	
	@Override
	public ICommand createCompoundDeleteCommand(Collection<?> selectedConditions) {
		// Kept in a final local because the inherited selection field is overwritten by later
		// selection events, while undo needs the one current at build time.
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
		// When this rule disables the action, the superclass is not notified, so its selection
		// stays at the last enabled state.
		boolean enabled = ActionUtils.isDeleteCutActionEnabled(event, container);
		setEnabled(enabled);
		if(!enabled){
			return;
		}
		super.selectionChanged(event);
	}
	
}
