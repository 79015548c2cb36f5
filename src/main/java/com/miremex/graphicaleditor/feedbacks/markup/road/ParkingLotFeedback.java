/*
 * Draws the outline of a parking lot using the same BusStopFigure.addToPath shape builder as bus
 * stops. getBounds rebuilds the path and a scaled offset and releases any previous path.
 * paintFigure draws the path translated by that offset and then disposes it, so getBounds must run
 * before each paint.
 */
package com.miremex.graphicaleditor.feedbacks.markup.road;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableParkingLot;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.road.BusStopFigure;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class ParkingLotFeedback extends AbstractFeedback {

	private EditableParkingLot parkingLot;
	private PrecisionPoint offset = new PrecisionPoint();
	private Path path;

	public ParkingLotFeedback(EditableParkingLot parkingLot) {
		this.parkingLot = parkingLot;
	}

	@Override
	public Rectangle getBounds() {
		// Releases a previous path that paintFigure has not already disposed.
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
		path = new Path(null);
		ParkingLot model = parkingLot.getModel();
		
		// The offset comes from the parent road when there is one, and from the lot's own position
		// otherwise.
		if (model.getParent() instanceof Road) {
			Road road = (Road) model.getParent();
			offset.setPreciseLocation(road.getX(), road.getY());
		} else {
			offset.setPreciseLocation(model.getX(), model.getY());
		}

		offset.scale(scale);

		BusStopFigure.addToPath(path, parkingLot, scale);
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
