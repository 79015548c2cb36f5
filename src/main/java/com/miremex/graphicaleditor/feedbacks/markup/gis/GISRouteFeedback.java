/*
 * Draws a GIS route's points as an open line; the point array and the projection handling come
 * from AbstractPointableGISFeedback.
 */
package com.miremex.graphicaleditor.feedbacks.markup.gis;

import com.miremex.graphicaleditor.editable.markup.gis.EditableGISRoute;

import org.eclipse.draw2d.Graphics;

/**
 * Feedback of a GIS route: its line (on a map, in the map's projection).
 */
public class GISRouteFeedback extends AbstractPointableGISFeedback {

	public GISRouteFeedback(EditableGISRoute editable) {
		this.editable = editable;
	}

	@Override
	protected void drawPoints(Graphics graphics) {
		// drawPolyline does not join the last point to the first, so the route stays open, unlike
		// a region.
		graphics.drawPolyline(points);
	}
}
