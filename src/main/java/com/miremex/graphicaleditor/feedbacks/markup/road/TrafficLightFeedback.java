/*
 * Draws the dashed-style outline feedback for a traffic light at the current zoom. getBounds
 * places the bounding box of the shared outline at the light's position plus the icon offset.
 * paintFigure draws a scaled copy of that outline, pushed outward, relative to the light's
 * position. Both methods read the inherited scale and fill the inherited bounds rectangle.
 */
package com.miremex.graphicaleditor.feedbacks.markup.road;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableTrafficLight;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.road.TrafficLightFigure;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

public class TrafficLightFeedback extends AbstractFeedback {
	
	EditableTrafficLight tl;

	public TrafficLightFeedback(EditableTrafficLight tl) {
		super();
		this.tl = tl;
	}

	public Rectangle getBounds() {
		// Only the size of this box is kept: it is scaled next, and setLocation below replaces its
		// origin.
		Utilities.findBoundsOfPoints(bounds, TrafficLightFigure.TRAFFIC_LIGHT_OUTLINE);
		bounds.scale(scale);

		// add translation to icon-relation point
		Point locOffset = tl.getPosition();
		// The icon delta is added in model units, and the sum is then scaled together.
		locOffset.translate(TrafficLightFigure.ICON_DELTA);
		locOffset.scale(scale);
		
		bounds.setLocation(locOffset);
		
		// expand to avoid troubles with rounding to integers
		bounds.expand(5,5);

		return bounds;
	}

	protected void paintFigure(Graphics g) {
		g.translate(Utilities.doubleToInteger(tl.getX() * scale), Utilities.doubleToInteger(tl.getY() * scale));
		
		// paint the outline shifted outwards from its center
		PointList tlPoints = TrafficLightFigure.TRAFFIC_LIGHT_OUTLINE.getCopy();
		Utilities.scalePoints(tlPoints, scale);
		
		PrecisionPoint p = new PrecisionPoint();
		for (int i = 0; i < tlPoints.size(); ++i) {
			tlPoints.getPoint(p, i);
			// Points past half the outline's width or height move by +2 and the rest by -3, so the
			// polygon grows outward on every side; for example, with width 20 a point at x=15
			// moves to 17 and one at x=4 to 1.
			p.translate(p.x - tlPoints.getBounds().width / 2 > 0 ? 2 : -2 - 1, p.y - tlPoints.getBounds().height / 2 > 0 ? 2 : -2 - 1);
			tlPoints.setPoint(p, i);
		}
		
		g.drawPolygon(tlPoints);
	}
}
