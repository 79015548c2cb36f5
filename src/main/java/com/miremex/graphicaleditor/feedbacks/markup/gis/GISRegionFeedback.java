/*
 * Draws a GIS region's points as a closed outline; the point array and the projection handling
 * come from AbstractPointableGISFeedback.
 */
package com.miremex.graphicaleditor.feedbacks.markup.gis;

import com.miremex.graphicaleditor.editable.markup.gis.EditableGISRegion;

import org.eclipse.draw2d.Graphics;

/**
 * Feedback of a GIS region: its outline, closed (on a map, in the map's projection).
 */
public class GISRegionFeedback extends AbstractPointableGISFeedback {

	public GISRegionFeedback(EditableGISRegion editable) {
		this.editable = editable;
	}

	@Override
	protected void drawPoints(Graphics graphics) {
		// drawPolygon joins the last point back to the first, which closes the shape; the route
		// feedback leaves its line open.
		graphics.drawPolygon(points);
	}
}
