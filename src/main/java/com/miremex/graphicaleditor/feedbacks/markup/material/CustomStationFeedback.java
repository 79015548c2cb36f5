/*
 * Draws a custom station's outline. A closed station is handed to the polygon feedback as it
 * stands. An open station is drawn here as a polyline, relative to its converted position, with
 * the last point left unjoined to the first.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableCustomStation;
import com.miremex.graphicaleditor.feedbacks.markup.AbstractPolygoneFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Feedback of a custom station: the outline of its points, closed when the station is closed.
 */
public class CustomStationFeedback extends AbstractPolygoneFeedback<EditableCustomStation> {

	public CustomStationFeedback(EditableCustomStation editable) {
		super(editable);
	}

	@Override
	protected void paintFigure(Graphics g) {
		// Closed stations need nothing extra; the return keeps the open-line drawing below from
		// running as well.
		if (editable.getModel().isClosed()) {
			super.paintFigure(g);
			return;
		}
		// The station's position converted to pixels; the graphics origin moves there, and each
		// vertex subtracts it again.
		int x = Utilities.doubleToInteger(editable.getX() * scale);
		int y = Utilities.doubleToInteger(editable.getY() * scale);
		g.translate(x, y);
		PointList points = editable.getPoints();
		// x and y values interleaved, two ints per point, as drawPolyline expects.
		int[] coords = new int[points.size() * 2];
		PrecisionPoint p = new PrecisionPoint();
		for (int i = 0; i < points.size(); i++) {
			points.getPoint(p, i);
			// Each vertex is converted at its absolute position and then the converted origin is
			// subtracted. It therefore lands on the same pixel as converting its absolute
			// coordinate would give, with no error added by converting origin and offset
			// separately.
			coords[2 * i] = Utilities.doubleToInteger((editable.getX() + p.preciseX()) * scale) - x;
			coords[2 * i + 1] = Utilities.doubleToInteger((editable.getY() + p.preciseY()) * scale) - y;
		}
		g.drawPolyline(coords);
	}
}
