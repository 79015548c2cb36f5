/*
 * Deletes every lane connector of one road junction as a single undoable step on the command
 * stack, and reselects the junction after each undo or redo.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractCompoundCommand;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.RelatedCommandsFactory;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.ArrayList;

public class ClearLaneConnectorsAction extends AbstractViewerAction {
	private final RoadJunction junction;

	public ClearLaneConnectorsAction(FigureCanvasViewer viewer, RoadJunction junction) {
		super(viewer);

		this.junction = junction;

		setText(GraphicalEditorMessages.clearLaneConnectors);
	}

	@Override
	public void run() {
		// The anonymous subclass adds epilogues that put the selection back on the junction
		// whenever the step is undone or redone, so the user stays on the junction whose
		// connectors changed.
		AbstractCompoundCommand command = new AbstractCompoundCommand<ICommand>(getViewer().getContainerElement()) {
			@Override
			protected void redoEpilogue() {
				ClearLaneConnectorsAction.this.getViewer().setSelectionToElement(junction, true);
			}

			@Override
			protected void undoEpilogue() {
				ClearLaneConnectorsAction.this.getViewer().setSelectionToElement(junction, true);
			}
		};

		ArrayList<ICommand> subcomands = new ArrayList<>();
		// The factory appends the deletion commands to subcomands; wrapping them in one
		// CompoundCommand makes them execute and undo together.
		RelatedCommandsFactory.deleteLaneConnectors(junction, null, subcomands);
		command.addCommand(new CompoundCommand(subcomands));
		
		command.executeInStack(GraphicalEditorMessages.clearLaneConnectors);
	}
}
