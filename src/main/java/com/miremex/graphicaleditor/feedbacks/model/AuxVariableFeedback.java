/*
 * Draws a circle around an auxiliary variable at the current zoom, and repaints whenever the
 * pending operation changes. The circle keeps its base 14-unit diameter only when a non-satellite
 * operation is set; otherwise it is widened by 8 pixels. getBounds reserves room for the widened
 * circle, so switching between the two sizes needs no change to the bounds.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class AuxVariableFeedback extends AbstractFeedback {
	
	private AbstractGraphicalEditable auxVariable;
	
	public AuxVariableFeedback(AbstractGraphicalEditable auxVariable) {
		super();
		this.auxVariable = auxVariable;
	}

	@Override
	protected void paintFigure(Graphics g) {				
		// perform translation to justify center of the curcile
		final int offset = 7;
		g.translate(Utilities.getScaled(auxVariable.getX() - offset, scale), Utilities.getScaled(auxVariable.getY() - offset, scale));
		
		// diameter of the dashed circle
		int d = Utilities.getScaled(14.0, scale);
		// enlarge the circle unless a non-satellite operation is set
		if(operationClass != null && !satellite) {
			g.drawOval(0, 0, d, d);
		} else {
			// Widening by 8 pixels while starting 4 pixels up and left keeps the larger circle on
			// the same centre.
			d += 8;
			g.drawOval(-4, -4, d, d);
		}
	}

	@Override
	public Rectangle getBounds() {
		// The half-width is a full scaled diameter plus 4, so the box extends well past either
		// circle on every side.
		int r = Utilities.getScaled(14.0, scale) + 4;
		bounds.x = Utilities.getScaled(auxVariable.getX(), scale) - r;
		bounds.y = Utilities.getScaled(auxVariable.getY(), scale) - r;
		bounds.width = 2 * r;
		bounds.height = 2 * r;
		
		return bounds;
	}

	@Override
	public void setOperation(Class<? extends IOperation> operationClass, boolean satellite) {
		super.setOperation(operationClass, satellite);
		// Repainting is needed because paintFigure picks the circle size from the operation
		// fields.
		repaint();
	}
	
	@Override
	public void setScale(double scale) {
		// Only delegates to the inherited setter.
		super.setScale(scale);
	}
}
