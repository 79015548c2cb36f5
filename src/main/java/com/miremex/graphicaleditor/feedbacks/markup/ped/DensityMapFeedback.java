/*
 * Draws an unrotated rectangle outline at the density map's scaled position and size, and reports
 * a box around it. Both methods multiply model coordinates by the inherited scale, so the painted
 * outline falls inside the rectangle that getBounds returns.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.editable.markup.ped.EditableDensityMap;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class DensityMapFeedback extends AbstractFeedback {

	EditableDensityMap editable;
	
	public DensityMapFeedback(EditableDensityMap editable) {
		super();
		this.editable = editable;
	}

	@Override
	public Rectangle getBounds() {
		// The origin is rounded and the size floored, then expand(1,1) grows the box by one pixel
		// on every side so the stroke is not clipped; e.g. x=10.4, width=20.7 at scale 1 gives
		// x=10, width=20, then x=9, width=22.
		double w = (double)editable.getWidth() * scale;
		double h = (double)editable.getHeight() * scale;
		bounds.x = (int)Math.round((double)editable.getX() * scale);
		bounds.y = (int)Math.round((double)editable.getY() * scale);
		bounds.width = (int)Math.floor(w);
		bounds.height = (int)Math.floor(h);
		bounds.expand(1,1);
		return bounds;
	}
	
	@Override
	protected void paintFigure(Graphics g) {
		g.translate(
				Math.round((double)editable.getX() * scale),
				Math.round((double)editable.getY() * scale));
		g.drawRectangle(0, 0, 
				(int)(editable.getWidth() * scale), 
				(int)(editable.getHeight() * scale));
	}

}
