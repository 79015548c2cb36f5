/*
 * Implements a mutable point with public whole-number x and y. preciseX and preciseY widen them to
 * double. setPreciseLocation and translate work in doubles and convert through
 * GMath3D.doubleToInteger, so a subclass that keeps fractions can reuse the same logic. equals and
 * hashCode go through the precise getters, so they compare subclass values as well.
 */
package com.miremex.objectmodel.elements.geometry;

import com.miremex.objectmodel.elements.geometry3d.GMath3D;

import java.io.Serializable;

/**
 * Point with integer coordinates: the object model's counterpart of draw2d's Point. GPrecisionPoint
 * extends it with double coordinates, as draw2d's PrecisionPoint extends Point.
 */
public class GPoint implements OMPoint, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The fields are public and written directly by callers; this class enforces nothing about
	 * them.
	 */
	public int x;
	public int y;

	public GPoint() {
	}

	public GPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public double preciseX() {
		return x;
	}

	@Override
	public double preciseY() {
		return y;
	}

	/** The whole y (rounded down for a precise point). */
	public int getYInt() {
		return y;
	}

	/** Sets both coordinates; a precise point keeps the fractions. */
	public GPoint setPreciseLocation(double x, double y) {
		this.x = GMath3D.doubleToInteger(x);
		this.y = GMath3D.doubleToInteger(y);
		return this;
	}

	public GPoint translate(double dx, double dy) {
		// Adds the offsets to the precise coordinates and then stores them through
		// setPreciseLocation, so the result is converted the same way as any other location set
		// here.
		return setPreciseLocation(preciseX() + dx, preciseY() + dy);
	}

	/**
	 * Writes x and y into any point of the object model: a point with setters (OMPoint2D) or an
	 * integer point.
	 */
	static void set(OMPoint target, double x, double y) {
		if (target instanceof OMPoint2D p) {
			p.setX(x);
			p.setY(y);
		} else {
			((GPoint) target).setPreciseLocation(x, y);
		}
	}

	@Override
	public boolean equals(Object o) {
		// Compares through the precise getters, and a 3D point never equals a point that is not
		// 3D, even at the same x and y.
		return o instanceof GPoint p && p.preciseX() == preciseX() && p.preciseY() == preciseY() && (o instanceof OMPoint3D) == (this instanceof OMPoint3D);
	}

	@Override
	public int hashCode() {
		// Built from the same precise coordinates that equals compares, so equal points hash
		// alike.
		return Double.hashCode(preciseX()) * 31 + Double.hashCode(preciseY());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + preciseX() + ", " + preciseY() + ")";
	}
}
