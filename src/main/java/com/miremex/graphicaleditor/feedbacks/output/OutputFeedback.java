/*
 * Draws a circular feedback marker centred on an editable output, sized from the current scale. It
 * repaints whenever an operation is set, so the circle switches between its inset and full-size
 * forms.
 */
package com.miremex.graphicaleditor.feedbacks.output;

import com.miremex.graphicaleditor.editable.output.EditableOutput;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class OutputFeedback extends AbstractFeedback {
	
	private EditableOutput output;

	public OutputFeedback(EditableOutput output) {
		super();
		this.output = output;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// With an operation class set, the oval is inset. For 22-pixel bounds it starts at x+2 and
		// is drawn 17 wide. Otherwise it fills the bounds minus one so the stroke stays inside.
		if(operationClass != null) {
			graphics.drawOval(
					bounds.x + 3 - 1,
					bounds.y + 3 - 1,
					bounds.width + 1 - 6,
					bounds.height + 1 - 6);
		}
		else {
			graphics.drawOval(
				bounds.x,
				bounds.y,
				bounds.width - 1,
				bounds.height - 1);
		}
		
	}

	@Override
	public Rectangle getBounds() {
		// At scale 1 the diameter is 22, so an output at (50,40) gets 22 by 22 bounds at (39,29).
		// The ceil keeps a fractional diameter from being cut short.
		double diameter = 16 * scale + 6;
		bounds.x = (int) Math.round(output.getX() * scale - (diameter) / 2);
		bounds.y = (int) Math.round(output.getY() * scale - (diameter) / 2);
		bounds.height = (int) Math.ceil(diameter);
		bounds.width = bounds.height;
		return bounds;
	}
	
	@Override
	public void setOperation(Class<? extends IOperation> operation, boolean delete) {
		super.setOperation(operation, delete);
		repaint();
	}

}
