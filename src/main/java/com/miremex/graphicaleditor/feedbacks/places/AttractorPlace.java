/*
 * Highlights an attractable markup as a translucent blue polygon. getBounds rebuilds the outline
 * in scaled view coordinates from a rectangle or polygon markup and caches it in points, which
 * painting and containsPoint then reuse. getBounds must therefore run before either of them.
 */
package com.miremex.graphicaleditor.feedbacks.places;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class AttractorPlace extends AbstractFeedback{
	
	/**
	 * Outline in scaled view coordinates, rebuilt by each getBounds call for a supported markup.
	 * It stays null until one has been processed.
	 */
	PointList points;
	PrecisionRectangle pointBounds = new PrecisionRectangle();
	
	private IAttractable attractable;

	public AttractorPlace(IAttractable attractable) {
		super();
		this.attractable = attractable;
	}

	@Override
	public Rectangle getBounds() {
		if(attractable instanceof AbstractRectangleMarkup) {
			AbstractRectangleMarkup rectMarkup = (AbstractRectangleMarkup) attractable; 
			points = PointGeometry.getOutline(rectMarkup);
			// Each outline point is scaled, then the whole list is shifted by the scaled markup
			// position. For example, point (5,0) at scale 2 on a markup at (10,20) becomes
			// (30,40).
			PrecisionPoint location = new PrecisionPoint(rectMarkup.getX() * getScale(), rectMarkup.getY() * getScale());
			PrecisionPoint buf = new PrecisionPoint();
			for(int i = 0; i < points.size(); i++) {
				points.getPoint(buf, i);
				points.setPoint(buf.getScaled(getScale()), i);
			}
			points.translate(location);
		}
		else if (attractable instanceof AbstractPolygonMarkup){
			AbstractPolygonMarkup polyMarkup = (AbstractPolygonMarkup) attractable;
			PrecisionPoint location = new PrecisionPoint(polyMarkup.getX() * getScale(), polyMarkup.getY() * getScale());
			PointList oldPoints = polyMarkup.getPointList();
			points = new PointList();
			for(int i = 0; i < oldPoints.size(); i++){
				Point point = oldPoints.getPoint(i);
				points.addPoint(point.getScaled(getScale()));
			}
			points.translate(location);
		}

		// For any other attractable type, the list from an earlier call, if any, is reused and the
		// bounds are left as they were.
		if (points != null) {
			Utilities.findBoundsOfPoints(pointBounds, points);
			bounds.setBounds(pointBounds);
			// Grows each side by 20 pixels, so the bounds are 40 wider and 40 taller than the
			// polygon.
			bounds.expand(20, 20);
		}
		
		return bounds;
	}
	
	public boolean containsPoint(int x, int y) {
		return points.polygonContainsPoint(x, y);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAlpha(255);
		graphics.drawPolygon(points);
		// The outline is drawn fully opaque, then the fill uses alpha 30 of 255, so the blue is
		// mostly transparent.
		graphics.setAlpha(30);
		graphics.setBackgroundColor(ColorConstants.blue);
		graphics.fillPolygon(points);
	}

}
