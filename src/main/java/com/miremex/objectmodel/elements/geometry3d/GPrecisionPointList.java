/*
 * A point list whose entries are GPrecisionPoint objects by default; subclasses change the element
 * kind through newPoint and newList. On top of GPointList it adds double-based adding, bounds,
 * translation and array export, and it narrows some getters to GPrecisionPoint by casting.
 */
package com.miremex.objectmodel.elements.geometry3d;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;

/**
 * Point list with double coordinates (the counterpart of draw2d's precise point list).
 */
public class GPrecisionPointList<T extends OMPoint2D> extends GPointList<T> implements GPrecisionTranslatable {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	protected T newPoint(double x, double y) {
		// The cast is unchecked. Subclasses whose T is not a supertype of GPrecisionPoint override
		// this method, as GPointList3D does.
		return (T) new GPrecisionPoint(x, y);
	}

	@Override
	protected GPointList<T> newList() {
		return new GPrecisionPointList<>();
	}

	public void addPoint(double x, double y) {
		points.add(newPoint(x, y));
	}

	public GPrecisionRectangle getPreciseBounds() {
		double[] e = extent();
		// Treats the four extent values as two corners: the first pair is the origin, and width
		// and height are the differences to the second pair.
		return new GPrecisionRectangle(e[0], e[1], e[2] - e[0], e[3] - e[1]);
	}

	public OMPoint2D getFirstPoint_2() {
		return getFirstPoint();
	}

	@Override
	public GPrecisionPoint getLastPoint() {
		// The last point must be a GPrecisionPoint, else the cast throws ClassCastException;
		// GVector3DImpl entries pass because it extends GPrecisionPoint.
		return (GPrecisionPoint) super.getLastPoint();
	}

	/**
	 * Fills the caller's point in place through get(OMPoint, int) and returns that same object.
	 */
	public GPrecisionPoint getPoint(GPrecisionPoint point, int index) {
		get((OMPoint) point, index);
		return point;
	}

	public GPrecisionPoint removePrecisePoint(int index) {
		return (GPrecisionPoint) removePoint(index);
	}

	public void performTranslate(double dx, double dy) {
		translate(dx, dy);
	}

	@Override
	public void translate(double dx, double dy) {
		for (T p : points) {
			// Each write goes through the point's own setters, so GPrecisionPoint entries
			// re-derive their integer fields. Example: moving (1.6, 0) by 0.5 gives (2.1, 0) with
			// integer x 2.
			p.setX(p.getX() + dx);
			p.setY(p.getY() + dy);
		}
	}

	/** The coordinates as pairs (x0, y0, x1, y1, ...), in a new array. */
	public double[] toDoubleArray() {
		double[] a = new double[points.size() * 2];
		for (int i = 0; i < points.size(); i++) {
			a[2 * i] = x(i);
			a[2 * i + 1] = y(i);
		}
		return a;
	}
}
