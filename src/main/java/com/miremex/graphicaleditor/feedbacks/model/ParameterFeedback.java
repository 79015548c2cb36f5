/*
 * Draws a circle around a parameter whose nominal diameter is 14 scaled units, centred on the
 * variable's position. When no operation is set, the circle is 4 pixels larger on each side.
 * getBounds reserves a square with room for either size, and setting an operation repaints it.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableVariable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ParameterFeedback extends AbstractFeedback {
	
	private EditableVariable variable;
	
	public ParameterFeedback(EditableVariable v) {
		variable = v;
	}

	@Override
	protected void paintFigure(Graphics gfx) {
		int r = 7;
		// The origin moves to the top-left of a 14-unit circle centred on the variable, so the
		// oval below starts at 0,0.
		gfx.translate(Utilities.getScaled(variable.getX() - r, scale), Utilities.getScaled(variable.getY() - r, scale));
		r = Utilities.getScaled(14.0, scale);
        if (operationClass != null) 
            gfx.drawOval(0, 0, r, r);
        else {
            // Without an operation, the ring grows by 8 and shifts out by 4, leaving a 4-pixel
            // margin around the plain circle.
            r += 8;
            gfx.drawOval(-4, -4, r, r);
        }			
	}

	@Override
	public Rectangle getBounds() {
		// At scale 1 this gives r = 18, a 36-pixel square around the centre.
		int r = Utilities.getScaled(14.0, scale);
		r += 4;
		bounds.x = Utilities.getScaled(variable.getX(), scale) - r;
		bounds.y = Utilities.getScaled(variable.getY(), scale) - r;
		bounds.width = 2 * r;
		bounds.height = 2 * r;
		return bounds;
	}

	@Override
	public void setOperation(Class<? extends IOperation> operation,  boolean satellite) {
		super.setOperation(operation, satellite);
		repaint();
	}
}
