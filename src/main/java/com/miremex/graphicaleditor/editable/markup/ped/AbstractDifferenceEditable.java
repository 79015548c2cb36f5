/*
 * Presents a start-plus-difference model as a two-point polyline in coordinates relative to the
 * start. Reads build the points from dX and dY. Writes turn point changes into a new difference
 * and, when point 0 moves, a shifted start, so that the far end stays put in absolute terms.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IDifference;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Editable of a one-segment element given by its start (x, y) and the difference to its end ("dX",
 * "dY"): level gate, flow statistics line. Point 0 is (0, 0), point 1 is (dX, dY), both relative
 * to the start.
 */
public abstract class AbstractDifferenceEditable<T extends AbstractGraphicalElement & IDifference>
		extends AbstractOriginableEditable<T> implements IPointable {

	protected AbstractDifferenceEditable(T model) {
		super(model);
	}

	/** Point 0 or 1, relative to the start; other indices throw. */
	public PrecisionPoint getPrecisePoint(int index) {
		if (index == 0) {
			return new PrecisionPoint();
		} else if (index == 1) {
			return new PrecisionPoint(model.getDX(), model.getDY());
		}
		throw new IndexOutOfBoundsException(String.valueOf(index));
	}

	@Override
	public Point getPoint(int index) {
		return getPrecisePoint(index);
	}

	@Override
	public int getPointsCount() {
		return 2;
	}

	@Override
	public PointList getPoints() {
		PointList points = new PointList();
		points.addPoint(getPrecisePoint(0));
		points.addPoint(getPrecisePoint(1));
		return points;
	}

	/** Two points; the first is where the start moves by (the end stays). */
	@Override
	public void setPoints(PointList points) {
		if (points.size() != 2) {
			throw new IllegalArgumentException("two points expected, got " + points.size());
		}
		Point start = points.getPoint(0);
		Point end = points.getPoint(1);
		// The difference comes from the two points given. Example: points (3, 4) and (13, 4) give
		// a difference of (10, 0) and move the start by (3, 4).
		setDifference(end.preciseX() - start.preciseX(), end.preciseY() - start.preciseY());
		if (start.preciseX() != 0 || start.preciseY() != 0) {
			model.setX(model.getX() + start.preciseX());
			model.setY(model.getY() + start.preciseY());
		}
	}

	/** Moving point 0 moves the start and keeps the end where it is. */
	@Override
	public void setPoint(double x, double y, int index) {
		// x and y are offsets from the current start. Example: start (100, 50), difference (20,
		// 0), point 0 set to (5, 0): the start becomes (105, 50) and the difference (15, 0), so
		// the end stays at (120, 50).
		if (index == 0) {
			model.setX(model.getX() + x);
			model.setY(model.getY() + y);
			setDifference(model.getDX() - x, model.getDY() - y);
		} else if (index == 1) {
			// Point 1 is already relative to the start, so it is the new difference itself.
			setDifference(x, y);
		} else {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
	}

	@Override
	public void setPoint(Point point, int index) {
		setPoint(point.preciseX(), point.preciseY(), index);
	}

	private void setDifference(double dx, double dy) {
		// Written by property name rather than through setters; the names must match the model's
		// difference properties.
		model.setPropertyValue("dX", dx);
		model.setPropertyValue("dY", dy);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}
}
