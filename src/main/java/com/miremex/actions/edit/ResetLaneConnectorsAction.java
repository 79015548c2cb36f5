/*
 * Resets the lane connectors of one road junction as an undoable step. run wraps a
 * ResetLaneConnectorsCommand in an anonymous compound command whose undo and redo epilogues
 * reselect the junction, then executes it on the stack under the reset label.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractCompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.ui.GraphicalEditorMessages;

/**
 * The action to reset the lane connectors of a specified junction
 */
public class ResetLaneConnectorsAction extends AbstractViewerAction {

	private RoadJunction junction;

	public ResetLaneConnectorsAction(FigureCanvasViewer viewer, RoadJunction junction) {
		super(viewer);
		this.junction = junction;
		setText(GraphicalEditorMessages.resetLaneConnectors);
	}

	@Override
	public void run() {
		// Both epilogues select the junction again, so after undo or redo the selection is on the
		// junction whose connectors just changed.
		AbstractCompoundCommand command = new AbstractCompoundCommand<ICommand>(getViewer().getContainerElement()) {

			@Override
			protected void redoEpilogue() {
				ResetLaneConnectorsAction.this.getViewer().setSelectionToElement(junction, true);
			}

			@Override
			protected void undoEpilogue() {
				ResetLaneConnectorsAction.this.getViewer().setSelectionToElement(junction, true);
			}
		};
		command.addCommand(new ResetLaneConnectorsCommand(junction));
		command.executeInStack(GraphicalEditorMessages.resetLaneConnectors);
	}
}
