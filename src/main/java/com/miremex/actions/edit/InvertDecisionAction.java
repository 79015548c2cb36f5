/*
 * Swaps a decision's true and false actions and mirrors its layout as one undoable step. Three
 * property commands go into a compound command on the viewer's container element, which is
 * executed on the stack under the action's label.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.ui.GraphicalEditorMessages;

public class InvertDecisionAction extends AbstractViewerAction {
	private Decision decision;

	public InvertDecisionAction(FigureCanvasViewer viewer, Decision decision) {
		super(viewer);
		this.decision = decision;

		setText(GraphicalEditorMessages.invertDecision);
	}

	@Override
	public void run() {
		CompoundCommand command = new CompoundCommand(getViewer().getContainerElement(), -1);
		// Both new values are read from the decision while the commands are built, before any of
		// them runs, so the swap never sees its own first write.
		command.addCommand(new PropertyCommand(getViewer().getContainerElement(), decision,
				"True Action", decision.getFalseAction()));
		command.addCommand(new PropertyCommand(getViewer().getContainerElement(), decision,
				"False Action", decision.getTrueAction()));
		// toggles the left/right bit of the layout
		command.addCommand(new PropertyCommand(getViewer().getContainerElement(), decision,
				"Appearance of Decision Elements", decision.getAppearance() ^ 4));
		// XOR with 4 maps each layout constant of LayoutDecisionActions to its partner: 1 (center
		// and left) becomes 5 (left and center), and 6 becomes 2.
		command.executeInStack(getText());
	}

}
