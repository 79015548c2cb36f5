// Stands in for draw2d's Vector; written from the project's callers.
package org.eclipse.draw2d.geometry;

import java.io.Serializable;

/** A two-dimensional vector of doubles. */
public class Vector implements Serializable {
	private static final long serialVersionUID = 1L;

	public double x, y;

	public Vector(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** The vector from the origin to p. */
	public Vector(PrecisionPoint p) {
		this(p.preciseX(), p.preciseY());
	}

	/** The vector pointing from start to end. */
	public Vector(PrecisionPoint start, PrecisionPoint end) {
		this(end.preciseX() - start.preciseX(), end.preciseY() - start.preciseY());
	}

	public double getLength() {
		return Math.sqrt(x * x + y * y);
	}

	public double getDotProduct(Vector v) {
		return x * v.x + y * v.y;
	}

	/** The z part of the cross product: positive when v lies counter-clockwise of this (y up). */
	public double getCrossProduct(Vector v) {
		return x * v.y - y * v.x;
	}

	/** The angle between the two vectors in degrees, 0 to 180. */
	public double getAngle(Vector v) {
		double cos = getDotProduct(v) / (getLength() * v.getLength());
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
	}

	public Vector getAdded(Vector v) {
		return new Vector(x + v.x, y + v.y);
	}

	public Vector getSubtracted(Vector v) {
		return new Vector(x - v.x, y - v.y);
	}

	public Vector getMultiplied(double factor) {
		return new Vector(x * factor, y * factor);
	}

	public Vector getDivided(double divisor) {
		return new Vector(x / divisor, y / divisor);
	}

	/** The vector turned by 90 degrees: (-y, x). */
	public Vector getOrthogonalComplement() {
		return new Vector(-y, x);
	}

	public PrecisionPoint toPoint() {
		return new PrecisionPoint(x, y);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Vector v && v.x == x && v.y == y;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	@Override
	public String toString() {
		return "Vector(" + x + ", " + y + ")";
	}
}
