// Stands in for draw2d's Straight; written from the project's callers.
package org.eclipse.draw2d.geometry;

/** An endless straight line: the points position + t * direction. */
public class Straight {
	public Vector position, direction;

	public Straight(Vector position, Vector direction) {
		this.position = position;
		this.direction = direction;
	}

	/** The line through p1 and p2. */
	public Straight(PrecisionPoint p1, PrecisionPoint p2) {
		this(new Vector(p1), new Vector(p1, p2));
	}

	/** The foot of the perpendicular from the point v onto this line. */
	public Vector getProjection(Vector v) {
		double t = v.getSubtracted(position).getDotProduct(direction) / direction.getDotProduct(direction);
		return position.getAdded(direction.getMultiplied(t));
	}

	/** The distance of the point v from this line. */
	public double getDistance(Vector v) {
		return Math.abs(direction.getCrossProduct(v.getSubtracted(position))) / direction.getLength();
	}

	/** The point where the two lines cross, or null when they are parallel. */
	public Vector getIntersection(Straight other) {
		double d = direction.getCrossProduct(other.direction);
		if (d == 0)
			return null;
		double t = other.position.getSubtracted(position).getCrossProduct(other.direction) / d;
		return position.getAdded(direction.getMultiplied(t));
	}

	/** The angle between the two lines' directions in degrees, 0 to 180. */
	public double getAngle(Straight other) {
		return direction.getAngle(other.direction);
	}

	/**
	 * True when the point v lies on this line between start and end (both on this line), ends
	 * included. A tiny tolerance absorbs the rounding of computed points such as intersections.
	 */
	public boolean containsWithinSegment(Vector start, Vector end, Vector v) {
		double eps = 1e-9 * (1 + Math.abs(start.x) + Math.abs(start.y) + Math.abs(end.x) + Math.abs(end.y));
		if (getDistance(v) > eps)
			return false;
		Vector seg = end.getSubtracted(start);
		double t = v.getSubtracted(start).getDotProduct(seg), len2 = seg.getDotProduct(seg);
		return t >= -eps * Math.sqrt(len2) && t <= len2 + eps * Math.sqrt(len2);
	}
}
