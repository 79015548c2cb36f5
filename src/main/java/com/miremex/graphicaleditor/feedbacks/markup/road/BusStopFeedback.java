/*
 * Draws the outline of a bus stop from the shape that BusStopFigure.addToPath builds. getBounds
 * rebuilds the path and a scaled offset each time and releases any previous path. paintFigure
 * draws the path translated by that offset and then disposes it. getBounds must therefore run
 * before each paint.
 */
package com.miremex.graphicaleditor.feedbacks.markup.road;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableBusStop;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.road.BusStopFigure;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class BusStopFeedback extends AbstractFeedback {

	private EditableBusStop busStop;
	private PrecisionPoint offset = new PrecisionPoint();
	private Path path;

	public BusStopFeedback(EditableBusStop busStop) {
		this.busStop = busStop;
	}

	@Override
	public Rectangle getBounds() {
		// Frees the native resource of a previous path that was not already disposed by
		// paintFigure.
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
		path = new Path(null);
		BusStop model = busStop.getModel();
		
		// The offset comes from the parent road when there is one, and from the stop itself
		// otherwise. The path bounds are then moved by this offset.
		if (model.getParent() instanceof Road) {
			Road road = (Road) model.getParent();
			offset.setPreciseLocation(road.getX(), road.getY());
		} else {
			offset.setPreciseLocation(model.getX(), model.getY());
		}

		offset.scale(scale);

		BusStopFigure.addToPath(path, busStop, scale);
		Utilities.findBoundsOfPath(bounds, path);

		bounds.translate(offset);
		// The box is padded by 5 pixels so the stroke is not clipped.
		bounds.expand(5, 5);
		return bounds;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.translate(offset);
		graphics.drawPath(path);
		path.dispose();
	}
}
