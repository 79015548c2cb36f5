/*
 * Creates a shadow of a shadowable element as an undoable step, places it diagonally from the
 * element, steps it past shadows found at the same spot, and then selects it.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CreateShadowCommand;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class CreateShadowAction extends AbstractViewerAction {

	IShadowable shadowable;

	public CreateShadowAction(FigureCanvasViewer viewer, IShadowable shadowable) {
		super(viewer);

		this.shadowable = shadowable;

		setId("com.miremex.actions.edit.createshadow");
		setText(GraphicalEditorMessages.createShadow);
		setImageDescriptor(imageManager.findImage("icons/etool16/CreateShadow_co.gif"));
	}

	@Override
	public void run() {
		double x = ((AbstractGraphicalElement) shadowable).getX() + 20;
		double y = ((AbstractGraphicalElement) shadowable).getY() + 20;

		// Each existing shadow exactly at the candidate moves it another 20 along both axes, in
		// one pass over the list; an element at (50, 50) starts at (70, 70) and moves to (90, 90)
		// if a shadow sits there.
		for (Shadow existingShadow : (Collection<Shadow>) (Collection) shadowable.getShadows()) {
			if (existingShadow.getX() == x && existingShadow.getY() == y) {
				x += 20;
				y += 20;
			}
		}

		PrecisionPoint location = new PrecisionPoint(x, y);
		CreateShadowCommand command = new CreateShadowCommand(getViewer().getContainerElement(), shadowable, location);
		command.executeInStack();
		
		// Selection comes after execution, so the shadow the command returns is selected once it
		// has been created.
		getViewer().setSelectionToElement(command.getShadow(), true);
	}
}
