/*
 * Models path pieces through one distance-based API. The abstract methods give position, direction
 * and nearest distance along a segment, and distance, projectPoint and normalAt are built from
 * them. createSegments turns the editor's vertex-and-control-point list into segments: it reads
 * each vertex's outgoing control point and the next vertex's incoming one, makes unit directions
 * of them and hands them to create. create either makes a line or fits a biarc from two ArcSegment
 * pieces. clamp and scaled are package-private helpers.
 */
package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.Path;

/**
 * One piece of a path (ISegmentModel.getSegments()): a straight {@link LineSegment}, a circular
 * {@link ArcSegment} or a {@link DoubleSegment} of two arcs. Distances along a segment run from its
 * start (0) to its end ({@link #length()}). Segments are in the coordinates of the point list
 * they were made from (the element's own, without its x and y). A segment can be shifted
 * sideways: positive shifts move it toward the normal, the direction turned by
 * Vector.getOrthogonalComplement().
 */
public abstract class ShiftedSegment {

	public abstract PrecisionPoint getStart();

	public abstract PrecisionPoint getEnd();

	public abstract double length();

	/** Sets out to the point at the given distance from the start (clamped to the segment). */
	public abstract void pointAt(double distance, PrecisionPoint out);

	/** The unit direction of travel at the given distance from the start. */
	public abstract Vector directionAt(double distance);

	/** The distance from the start of the point of this segment nearest to (x, y). */
	public abstract double offsetOf(double x, double y);

	/** This segment moved sideways by d along its normal (see the class comment). */
	public abstract ShiftedSegment shifted(double d);

	/** The same curve travelled from end to start. */
	public abstract ShiftedSegment reversed();

	/** The part between the distances from and to (from &lt;= to, both clamped). */
	public abstract ShiftedSegment part(double from, double to);

	/**
	 * Adds the segment, scaled, to the path; the first segment of a path (isStart) first moves to
	 * its start, the others continue from where the path is.
	 */
	public abstract void addToPath(Path path, double scale, boolean isStart);

	/** The distance from (x, y) to the nearest point of this segment. */
	public double distance(double x, double y) {
		PrecisionPoint p = new PrecisionPoint();
		// The nearest point is found by projecting (x, y) to a distance with offsetOf and turning
		// that distance back into a point with pointAt.
		pointAt(offsetOf(x, y), p);
		return Math.hypot(p.preciseX() - x, p.preciseY() - y);
	}

	public boolean isNear(double x, double y, double tolerance) {
		return distance(x, y) <= tolerance;
	}

	/** Sets out to the point of this segment nearest to p. */
	public void projectPoint(PrecisionPoint out, Point p) {
		pointAt(offsetOf(p.preciseX(), p.preciseY()), out);
	}

	/** The unit normal at the given distance: the direction turned by getOrthogonalComplement. */
	public Vector normalAt(double distance) {
		return directionAt(distance).getOrthogonalComplement();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getStart().preciseX() + ", " + getStart().preciseY() + " -> "
				+ getEnd().preciseX() + ", " + getEnd().preciseY() + ", length " + length() + "]";
	}

	/**
	 * The segments of a path point list. Each vertex takes three entries: the vertex at 3i, its
	 * incoming control point at 3i+1 and its outgoing one at 3i+2. Segment i runs from vertex i to
	 * vertex i+1; it leaves in the direction of vertex i's outgoing control point and arrives in
	 * the direction from vertex i+1's incoming control point (a control point on its vertex
	 * means the direction of the chord). A segment whose two directions lie along the chord
	 * (within about a degree) is a
	 * {@link LineSegment}, any other a {@link DoubleSegment} (a biarc). A closed path also joins the
	 * last vertex to the first.
	 */
	public static List<ShiftedSegment> createSegments(PointList points, boolean closed) {
		List<ShiftedSegment> result = new ArrayList<>();
		// Entries beyond the last full triple are ignored. An open path of one vertex, or an empty
		// list, gives no segments.
		int n = points.size() / 3;
		// Example: 9 entries (3 vertices) give 2 segments when the path is open and 3 when it is
		// closed.
		int count = closed ? n : n - 1;
		int size = n * 3;
		for (int i = 0; i < count; i++) {
			PrecisionPoint a = point(points, 3 * i), aOut = point(points, 3 * i + 2);
			// The modulo matters only for the closing segment of a closed path: with 9 entries,
			// the third segment reads the vertex at 0 and its incoming control point at 1.
			PrecisionPoint b = point(points, (3 * i + 3) % size), bIn = point(points, (3 * i + 4) % size);
			result.add(create(a, direction(a, aOut, a, b), b, direction(bIn, b, a, b)));
		}
		return result;
	}

	/**
	 * The segment from a to b that leaves a in direction t0 and arrives at b in direction t1 (unit
	 * vectors): a line when both lie along the chord, else a biarc whose two arcs meet with a
	 * common tangent.
	 */
	public static ShiftedSegment create(PrecisionPoint a, Vector t0, PrecisionPoint b, Vector t1) {
		double vx = b.preciseX() - a.preciseX(), vy = b.preciseY() - a.preciseY();
		double len = Math.hypot(vx, vy);
		// When the ends coincide there is no chord direction, so a zero-length line is returned.
		if (len < PointGeometry.EPSILON)
			return new LineSegment(a, b);
		double cx = vx / len, cy = vy / len;
		// Directions within about a degree of the chord count as along it, as for
		// PathPositions.isStraightSegment.
		if (Math.abs(t0.x * cy - t0.y * cx) < PointGeometry.SIN_ONE_DEGREE && Math.abs(t1.x * cy - t1.y * cx) < PointGeometry.SIN_ONE_DEGREE
				&& t0.x * cx + t0.y * cy > 0 && t1.x * cx + t1.y * cy > 0)
			return new LineSegment(a, b);
		// Biarc with equal tangent lengths d: q1 = a + d t0, q2 = b - d t1, the arcs meet halfway
		// between q1 and q2.
		double tx = t0.x + t1.x, ty = t0.y + t1.y;
		// d solves denominator·d² + 2·vt·d − vv = 0, which follows from requiring the distance
		// between q1 and q2 to be 2d; the positive root is taken. Example: a (0,0), b (10,0), t0
		// (0,1) and t1 (0,-1) give vt 0, vv 100, denominator 4 and d 5. That puts q1 at (0,5), q2
		// at (10,5) and mid at (5,5), so the two quarter circles form a half circle.
		double vt = vx * tx + vy * ty, vv = vx * vx + vy * vy, t01 = t0.x * t1.x + t0.y * t1.y;
		double denominator = 2 * (1 - t01), d;
		// When t0 and t1 are almost equal, the quadratic term vanishes and the linear solution vv
		// / (2·vt) is used, with vt about 2·(v·t1). If v is also perpendicular to t1, half the
		// chord length is taken.
		if (Math.abs(denominator) < 1e-12) {
			double vt1 = vx * t1.x + vy * t1.y;
			d = Math.abs(vt1) < 1e-12 ? len / 2 : vv / (4 * vt1);
		} else {
			d = (-vt + Math.sqrt(vt * vt + denominator * vv)) / denominator;
		}
		PrecisionPoint mid = new PrecisionPoint(
				(a.preciseX() + d * t0.x + b.preciseX() - d * t1.x) / 2,
				(a.preciseY() + d * t0.y + b.preciseY() - d * t1.y) / 2);
		ArcSegment first = ArcSegment.fromTangent(a, t0, mid);
		// The second arc is built from b toward mid with the reversed end direction and then
		// reversed, so it runs from mid to b.
		ArcSegment second = ArcSegment.fromTangent(b, new Vector(-t1.x, -t1.y), mid).reversed();
		return new DoubleSegment(first, second);
	}

	private static PrecisionPoint point(PointList points, int index) {
		PrecisionPoint p = new PrecisionPoint();
		points.getPoint(p, index);
		return p;
	}

	/** The unit direction from p to q, or that of the chord a-b when p and q coincide. */
	private static Vector direction(PrecisionPoint p, PrecisionPoint q, PrecisionPoint a, PrecisionPoint b) {
		double dx = q.preciseX() - p.preciseX(), dy = q.preciseY() - p.preciseY();
		double l = Math.hypot(dx, dy);
		if (l < PointGeometry.EPSILON) {
			dx = b.preciseX() - a.preciseX();
			dy = b.preciseY() - a.preciseY();
			l = Math.hypot(dx, dy);
		}
		// When the control point lies on its vertex, the chord direction is used. When the chord
		// has no length either, (1, 0) is returned, so callers always get a unit vector.
		return l < PointGeometry.EPSILON ? new Vector(1, 0) : new Vector(dx / l, dy / l);
	}

	/**
	 * Limits d to the range 0 to max; with a negative max the result is 0.
	 */
	static double clamp(double d, double max) {
		return Math.max(0, Math.min(max, d));
	}

	/**
	 * Returns a new point and leaves p unchanged.
	 */
	static PrecisionPoint scaled(PrecisionPoint p, double scale) {
		return new PrecisionPoint(p.preciseX() * scale, p.preciseY() * scale);
	}
}
