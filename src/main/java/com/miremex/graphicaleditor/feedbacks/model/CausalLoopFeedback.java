/*
 * Draws a circle around a causal loop, sized by the rendered width and height of the loop's type
 * text in the system font. getBounds computes that square and stores it in the inherited bounds.
 * paintFigure draws inside those stored bounds, so it relies on getBounds having run for the
 * current scale. Setting an operation repaints the feedback with a smaller, inset circle.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.editable.sd.EditableCausalLoop;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.widgets.Display;

public class CausalLoopFeedback extends AbstractFeedback {
	
	private EditableCausalLoop causalLoop;
	
	public CausalLoopFeedback(EditableCausalLoop causalLoop) {
		super();
		this.causalLoop = causalLoop;
	}

	@Override
	protected void paintFigure(Graphics g) {				
		if(operationClass != null) {
			// decrease a bit, to visually center "forbidding" circle
			g.drawOval(bounds.x + 3, bounds.y + 3, bounds.width - 6 - 1, bounds.height - 6 - 1);
		} else {
			// Width and height are reduced by one so the stroke stays inside the bounds.
			g.drawOval(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		}
	}

	@Override
	public Rectangle getBounds() {
		// The text is measured on every bounds request, so a different type text changes the
		// circle size.
		Dimension textSize = FigureUtilities.getTextExtents(
				causalLoop.getModel().getType(), 
				Display.getDefault().getSystemFont());

		// compute the radius according to the text dimensional block:
		// half of the scaled text diagonal plus surrounding clearance in pixels
		int r = (int)(Math.round(Math.hypot(textSize.width, textSize.height) * scale / 2 + 4 * scale)) + 3;
		// Example: text 30 by 40 at scale 1 gives r = round(25 + 4) + 3 = 32, so the square is 65
		// pixels wide, with one centre pixel on the floor-scaled position.
		bounds.x = (int)Math.floor(causalLoop.getX() * scale) - r;
		bounds.y = (int)Math.floor(causalLoop.getY() * scale) - r;
		bounds.width = bounds.height = 2 * r + 1;
		
		return bounds;
	}

	@Override
	public void setOperation(Class<? extends IOperation> operationClass, boolean satellite) {
		super.setOperation(operationClass, satellite);
		repaint();
	}
}
