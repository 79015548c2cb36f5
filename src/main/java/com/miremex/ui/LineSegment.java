/*
 * Implements a straight ShiftedSegment over two shared draw2d points. Length, points, direction
 * and projections are computed from the points' current coordinates on every call, through static
 * helpers that other package code can also call. The segments made by shifted and part get new
 * points, while reversed reuses the same two objects, swapped.
 */
package com.miremex.ui;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.Path;

/**
 * The straight segment from start to end. It keeps the two point objects it is given, so a
 * segment made once over points that the caller moves later follows them (hit testers).
 */
public class LineSegment extends ShiftedSegment {
	private final PrecisionPoint start, end;

	public LineSegment(PrecisionPoint start, PrecisionPoint end) {
		this.start = start;
		this.end = end;
	}

	@Override
	public PrecisionPoint getStart() {
		return start;
	}

	@Override
	public PrecisionPoint getEnd() {
		return end;
	}

	@Override
	public double length() {
		return Math.hypot(end.preciseX() - start.preciseX(), end.preciseY() - start.preciseY());
	}

	@Override
	public void pointAt(double distance, PrecisionPoint out) {
		lerp(start, end, distance, out);
	}

	@Override
	public Vector directionAt(double distance) {
		return unit(start, end);
	}

	@Override
	public double offsetOf(double x, double y) {
		return offsetOf(start, end, x, y);
	}

	@Override
	public LineSegment shifted(double d) {
		// A line has one normal everywhere, so the one taken at offset 0 moves both ends by d
		// along it and keeps the copy parallel.
		Vector n = normalAt(0);
		return new LineSegment(new PrecisionPoint(start.preciseX() + d * n.x, start.preciseY() + d * n.y),
				new PrecisionPoint(end.preciseX() + d * n.x, end.preciseY() + d * n.y));
	}

	@Override
	public LineSegment reversed() {
		return new LineSegment(end, start);
	}

	@Override
	public LineSegment part(double from, double to) {
		PrecisionPoint a = new PrecisionPoint(), b = new PrecisionPoint();
		pointAt(from, a);
		pointAt(to, b);
		return new LineSegment(a, b);
	}

	@Override
	public void addToPath(Path path, double scale, boolean isStart) {
		// moveTo is called only at a path's start, so consecutive segments continue one subpath;
		// coordinates are scaled and narrowed to float.
		if (isStart)
			path.moveTo((float) (start.preciseX() * scale), (float) (start.preciseY() * scale));
		path.lineTo((float) (end.preciseX() * scale), (float) (end.preciseY() * scale));
	}

	/** Sets out to the point at the given distance from a toward b, clamped to the segment. */
	static void lerp(PrecisionPoint a, PrecisionPoint b, double distance, PrecisionPoint out) {
		// Example: a=(0,0), b=(3,4), length 5, and distance 2.5 give t=0.5 and the point (1.5, 2);
		// a zero-length segment always yields a.
		double l = Math.hypot(b.preciseX() - a.preciseX(), b.preciseY() - a.preciseY()), t = l == 0 ? 0 : clamp(distance, l) / l;
		out.setPreciseLocation(a.preciseX() + t * (b.preciseX() - a.preciseX()), a.preciseY() + t * (b.preciseY() - a.preciseY()));
	}

	/** The unit vector from a to b; (1, 0) when they coincide. */
	static Vector unit(PrecisionPoint a, PrecisionPoint b) {
		double dx = b.preciseX() - a.preciseX(), dy = b.preciseY() - a.preciseY(), l = Math.hypot(dx, dy);
		return l == 0 ? new Vector(1, 0) : new Vector(dx / l, dy / l);
	}

	/** The distance from a of the projection of (x, y) onto the segment a-b, clamped to it. */
	static double offsetOf(PrecisionPoint a, PrecisionPoint b, double x, double y) {
		double dx = b.preciseX() - a.preciseX(), dy = b.preciseY() - a.preciseY(), l = Math.hypot(dx, dy);
		// The dot product divided by the length is the projected distance: a=(0,0), b=(10,0) and
		// the point (4,7) give 4.
		return l == 0 ? 0 : clamp(((x - a.preciseX()) * dx + (y - a.preciseY()) * dy) / l, l);
	}
}
