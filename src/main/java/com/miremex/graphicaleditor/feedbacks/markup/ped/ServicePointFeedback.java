/*
 * Draws a service-point symbol centred on the scaled position: an outer circle, four short ticks
 * and an inner circle. It reports a fixed 50 by 50 pixel box around that centre.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.editable.markup.ped.EditableServicePoint;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ServicePointFeedback extends AbstractFeedback {

	EditableServicePoint editable;
	
	public ServicePointFeedback(EditableServicePoint editable) {
		super();
		this.editable = editable;
	}

	@Override
	public Rectangle getBounds() {
		// This size is in pixels and does not change with scale; the symbol's largest radius, 10
		// pixels, stays inside the 25-pixel half-size.
		double w = 50;
		double h = 50;
		bounds.x = (int)Math.round(editable.getX() * scale - w/2);
		bounds.y = (int)Math.round(editable.getY() * scale - h/2);
		bounds.width = (int)Math.floor(w);
		bounds.height = (int)Math.floor(h);
		return bounds;
	}
	
	@Override
	protected void paintFigure(Graphics g) {
		g.translate(editable.getPosition().getScaled(getScale()));

		// The local scale is capped at 1, so the symbol shrinks when zoomed out but never grows.
		// E.g. scale 0.5 gives an outer radius of 5, an inner radius of 1 and ticks from 2 to 3.
		double scale = Math.min(1, this.scale);
		int k1 = (int) (10 * scale);
		g.drawOval(-k1, -k1, 2*k1, 2*k1);

		int k2 = (int) (4 * scale);
		int k3 = (int) (7 * scale);
		g.drawLine( k2, 0, k3, 0);
		g.drawLine(-k2, 0, -k3, 0);
		g.drawLine( 0, -k2, 0, -k3);
		g.drawLine( 0, k2, 0, k3);

		k1 = (int) (3 * scale);
		g.drawOval(-k1, -k1, 2*k1, 2*k1);
	}
}
