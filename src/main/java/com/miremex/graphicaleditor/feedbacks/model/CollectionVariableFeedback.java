/*
 * Draws three small circles grouped around a collection variable at the current zoom, shifted 7
 * model units up and to the left. Each circle's x, y, width and height come from a fixed table and
 * are scaled and truncated before drawing. getBounds returns a square around the unshifted
 * position whose half-width is one scaled 14-unit diameter plus 4 pixels.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableVariable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class CollectionVariableFeedback extends AbstractFeedback {
	
	private EditableVariable variable;
	
	/**
	 * Each array holds {x, y, width, height} in model units, relative to the translated origin.
	 */
	private static final int[] firstDotBounds = {1, 1, 9, 9};
	private static final int[] secondDotBounds = {8, 5, 9, 9};
	private static final int[] thirdDotBounds = {1, 8, 9, 9};
	
	public CollectionVariableFeedback(EditableVariable variable) {
		super();
		this.variable = variable;
	}

	@Override
	protected void paintFigure(Graphics g) {				
		// perform translation to justify center of the curcile
		int offset = 7;
		g.translate(Utilities.getScaled(variable.getX() - offset, scale), Utilities.getScaled(variable.getY() - offset, scale));
		
		// This array is reused for all three circles; each loop overwrites every entry before the
		// next drawOval.
		int[] scaledBounds = new int[4];
		for(int i = 0; i < 4; i++) {
			// Casting truncates, so at scale 1.5 the second circle becomes (12, 7, 13, 13).
			scaledBounds[i] = (int)(firstDotBounds[i] * scale); 
		}
		g.drawOval(scaledBounds[0], scaledBounds[1], scaledBounds[2], scaledBounds[3]);
		
		for(int i = 0; i < 4; i++) {
			scaledBounds[i] = (int)(secondDotBounds[i] * scale); 
		}
		g.drawOval(scaledBounds[0], scaledBounds[1], scaledBounds[2], scaledBounds[3]);
		
		for(int i = 0; i < 4; i++) {
			scaledBounds[i] = (int)(thirdDotBounds[i] * scale); 
		}
		g.drawOval(scaledBounds[0], scaledBounds[1], scaledBounds[2], scaledBounds[3]);
			
	}

	@Override
	public Rectangle getBounds() {
		// The bounds rule is the same as in the auxiliary-variable feedback; the box is centred on
		// the unshifted variable position.
		int r = Utilities.getScaled(14.0, scale) + 4;
		bounds.x = Utilities.getScaled(variable.getX(), scale) - r;
		bounds.y = Utilities.getScaled(variable.getY(), scale) - r;
		bounds.width = 2 * r;
		bounds.height = 2 * r;
		
		return bounds;
	}
}
