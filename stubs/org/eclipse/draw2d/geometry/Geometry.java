// Stands in for draw2d's Geometry; written from the project's callers.
package org.eclipse.draw2d.geometry;

/** Tests on segments, polylines and polygons. */
public class Geometry {
	private Geometry() {
	}

	/** True when the segments u1-u2 and v1-v2 meet, ends and collinear overlaps included. */
	public static boolean linesIntersect(int ux1, int uy1, int ux2, int uy2, int vx1, int vy1, int vx2, int vy2) {
		return segmentsIntersect(ux1, uy1, ux2, uy2, vx1, vy1, vx2, vy2);
	}

	static boolean segmentsIntersect(double ux1, double uy1, double ux2, double uy2, double vx1, double vy1,
			double vx2, double vy2) {
		double d1 = cross(vx1, vy1, vx2, vy2, ux1, uy1), d2 = cross(vx1, vy1, vx2, vy2, ux2, uy2);
		double d3 = cross(ux1, uy1, ux2, uy2, vx1, vy1), d4 = cross(ux1, uy1, ux2, uy2, vx2, vy2);
		if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0)))
			return true;
		return d1 == 0 && within(vx1, vy1, vx2, vy2, ux1, uy1) || d2 == 0 && within(vx1, vy1, vx2, vy2, ux2, uy2)
				|| d3 == 0 && within(ux1, uy1, ux2, uy2, vx1, vy1) || d4 == 0 && within(ux1, uy1, ux2, uy2, vx2, vy2);
	}

	/** Cross product of a-b and a-p: which side of the line a-b the point p lies on. */
	private static double cross(double ax, double ay, double bx, double by, double px, double py) {
		return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
	}

	/** For p on the line a-b: whether it lies between a and b. */
	private static boolean within(double ax, double ay, double bx, double by, double px, double py) {
		return Math.min(ax, bx) <= px && px <= Math.max(ax, bx) && Math.min(ay, by) <= py && py <= Math.max(ay, by);
	}

	/** Distance from p to the segment a-b. */
	static double segmentDistance(double ax, double ay, double bx, double by, double px, double py) {
		double dx = bx - ax, dy = by - ay, len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len2));
		return Math.hypot(px - (ax + t * dx), py - (ay + t * dy));
	}

	/** True when (x, y) lies within tolerance of a segment of the polyline (or of its one point). */
	public static boolean polylineContainsPoint(PointList points, int x, int y, int tolerance) {
		Point p = new PrecisionPoint(), q = new PrecisionPoint();
		for (int i = 0; i < points.size(); i++) {
			points.getPoint(q, i);
			if (i == 0)
				points.getPoint(p, 0);
			if (segmentDistance(p.preciseX(), p.preciseY(), q.preciseX(), q.preciseY(), x, y) <= tolerance)
				return true;
			p.setLocation(q);
		}
		return false;
	}

	/**
	 * True when (x, y) lies inside the polygon closed from the last point back to the first, or on
	 * its outline. Inside is decided by counting the edges crossed by a ray to the right.
	 */
	public static boolean polygonContainsPoint(PointList points, int x, int y) {
		int n = points.size();
		if (n == 0)
			return false;
		boolean inside = false;
		Point p = new PrecisionPoint(), q = new PrecisionPoint();
		points.getPoint(p, n - 1);
		for (int i = 0; i < n; i++) {
			points.getPoint(q, i);
			double x1 = p.preciseX(), y1 = p.preciseY(), x2 = q.preciseX(), y2 = q.preciseY();
			if (segmentDistance(x1, y1, x2, y2, x, y) == 0)
				return true;
			if ((y1 > y) != (y2 > y) && x < x1 + (y - y1) * (x2 - x1) / (y2 - y1))
				inside = !inside;
			p.setLocation(q);
		}
		return inside;
	}
}
