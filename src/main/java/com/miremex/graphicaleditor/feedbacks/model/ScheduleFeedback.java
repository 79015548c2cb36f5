/*
 * Draws a rectangle around a schedule in a 21 by 18 scaled box centred on it. The rectangle is
 * inset when an operation is set and fills the box otherwise, and setting an operation repaints
 * it.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.editable.model.EditableSchedule;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ScheduleFeedback extends AbstractFeedback {

	private EditableSchedule schedule;
	public ScheduleFeedback(EditableSchedule s) {
		schedule = s;
	}
	
	@Override
	protected void paintFigure(Graphics gfx) {
        // The inset is 3 pixels on the left and 2 at the top; the size shrinks by 5 in each
        // direction.
        if (operationClass != null) 
            gfx.drawRectangle(bounds.x + 3, bounds.y + 2, bounds.width + 1 - 6, bounds.height + 1 - 6);
        else 
            gfx.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		
	}

	@Override
	public Rectangle getBounds() {
		// Sizes are floored, so at scale 1.5 the box is 31 by 27 pixels.
		double w = 21 * scale, h = 18 * scale;
		bounds.x = (int) Math.round(schedule.getX() * scale - w / 2);
		bounds.y = (int) Math.round(schedule.getY() * scale - h / 2);
		bounds.width = (int) Math.floor(w);
		bounds.height = (int) Math.floor(h);
		return bounds;
	}

	@Override
	public void setOperation(Class<? extends IOperation> operation,  boolean satellite) {
		super.setOperation(operation, satellite);
		repaint();
	}
}
