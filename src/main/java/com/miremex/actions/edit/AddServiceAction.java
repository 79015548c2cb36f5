/*
 * Raises the number of services by one by building a property-change command and executing it on
 * the workspace command stack.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.jface.viewers.IStructuredSelection;

public class AddServiceAction extends AbstractViewerAction {

	private Services services;

	public AddServiceAction(FigureCanvasViewer viewer, Services services) {
		super(viewer);
		this.services = services;
		setText(GraphicalEditorMessages.addService);
	}

	@Override
	public void run() {
		// The new value comes from the services field, for example 3 becomes 4, but the command is
		// applied to the viewer's current selection cast to a structured selection.
		ICommand command = PropertyChangeCommandFactory.createCommand((IStructuredSelection)getViewer().getSelection(), "Number of Services", services.getNumberOfServices() + 1);
		MiremexWorkspace.getCommandStack().execute(command);
	}

}
