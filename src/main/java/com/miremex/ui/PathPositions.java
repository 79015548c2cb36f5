/*
 * Computes positions along segmented paths and edits their point lists. Queries first move a
 * container point into the element's own frame by subtracting the element's x and y (origin and
 * local). They then scan the ShiftedSegment list in order, summing lengths to turn an offset
 * within a segment into an offset along the path and back (offsetOf and segmentAt). Edits work on
 * a flat draw2d PointList of three entries per vertex, build segments from it with
 * ShiftedSegment.createSegments when a hit must be found, and wrap indices by the list size as on
 * a closed path. No state is kept between calls.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/**
 * Positions along paths: offsets (distances from the path's start along its segments), the
 * points, directions and normals at offsets, hits, and the edits of a path's point list (three
 * entries per vertex, see {@link ShiftedSegment#createSegments}). Methods taking an
 * {@link ISegmentModel} work in the coordinates of the element's container: they add the
 * element's x and y to what its segments give. Methods taking a list of segments work in the
 * segments' own coordinates.
 */
public class PathPositions {

	/** Distance from a vertex within which a point counts as on it. */
	private static final double VERTEX_TOLERANCE = 2.0;
	/** Distance from a path within which a point counts as on one of its segments. */
	private static final double SEGMENT_TOLERANCE = 10.0;
	/** Distance of a control point from its vertex when it is set along a direction. */
	private static final double CONTROL_DISTANCE = 25.0;
	/** Returned by the index searches when nothing is found. */
	private static final int NOT_FOUND = -10;

	// ---- lengths and offsets ----

	public static double getLength(List<? extends ShiftedSegment> segments) {
		double length = 0;
		for (ShiftedSegment s : segments)
			length += s.length();
		return length;
	}

	public static double getLength(ISegmentModel model) {
		return getLength(model.getSegments());
	}

	/** The offset of the point of the path nearest to p. */
	public static double getOffsetOfPoint(List<? extends ShiftedSegment> segments, Point p) {
		return offsetOf(segments, p.preciseX(), p.preciseY());
	}

	/** The offset of the point of the path nearest to p (in container coordinates). */
	public static double getOffsetOfPoint(ISegmentModel model, Point p) {
		PrecisionPoint o = origin(model);
		// The point is moved into the element's frame; an offset does not depend on the frame, so
		// it is not shifted back.
		return offsetOf(model.getSegments(), p.preciseX() - o.preciseX(), p.preciseY() - o.preciseY());
	}

	/** {@link #getOffsetOfPoint(ISegmentModel, Point)} for a model point. */
	public static double getOffsetOfPoint(ISegmentModel model, OMPoint p) {
		return getOffsetOfPoint(model, new PrecisionPoint(p.preciseX(), p.preciseY()));
	}

	/** Same as {@link #getOffsetOfPoint(List, Point)}. */
	public static double getSegmentsOffsetOfPoint(List<? extends ShiftedSegment> segments, Point p) {
		return getOffsetOfPoint(segments, p);
	}

	private static double offsetOf(List<? extends ShiftedSegment> segments, double x, double y) {
		// With no segments the loop never runs and the offset is 0.
		double best = Double.MAX_VALUE, result = 0, before = 0;
		for (ShiftedSegment s : segments) {
			double o = s.offsetOf(x, y);
			PrecisionPoint q = new PrecisionPoint();
			s.pointAt(o, q);
			double d = Math.hypot(q.preciseX() - x, q.preciseY() - y);
			// Strict comparison: of equally near segments the earlier one wins.
			if (d < best) {
				best = d;
				// Example: segments of length 10 and 5, with the nearest point 3 into the second,
				// give 10 + 3 = 13.
				result = before + o;
			}
			before += s.length();
		}
		return result;
	}

	/**
	 * The segment at the offset and the offset within it (returned in rest[0]); offsets beyond the
	 * path give its last segment, null for a path without segments.
	 */
	private static ShiftedSegment segmentAt(List<? extends ShiftedSegment> segments, double offset, double[] rest) {
		ShiftedSegment last = null;
		// Example with lengths 10 and 5: offset 12 passes the first segment, leaves 2 and stops at
		// the second; offset exactly 10 stays on the first with rest 10; offset 25 ends on the
		// last segment with rest 10, which the segment must clamp, as LineSegment does; a negative
		// offset stays on the first.
		for (ShiftedSegment s : segments) {
			last = s;
			if (offset <= s.length())
				break;
			offset -= s.length();
		}
		rest[0] = offset;
		return last;
	}

	/** Sets out to the point at the offset (clamped to the path); a path without segments leaves out unchanged. */
	public static void pointAt(List<? extends ShiftedSegment> segments, PrecisionPoint out, double offset) {
		double[] rest = new double[1];
		ShiftedSegment s = segmentAt(segments, offset, rest);
		if (s != null)
			s.pointAt(rest[0], out);
	}

	/** Sets out to the point at the offset, in container coordinates. */
	public static void pointAt(ISegmentModel model, PrecisionPoint out, double offset) {
		PrecisionPoint o = origin(model);
		// out starts at the origin, so a path without segments reports its element's own position.
		out.setPreciseLocation(o);
		pointAt(model.getSegments(), out, offset);
		// The segment point is local, so the origin is added back only when a point was written.
		if (!model.getSegments().isEmpty())
			out.translate(o.preciseX(), o.preciseY());
	}

	/** Same as {@link #pointAt(ISegmentModel, PrecisionPoint, double)}. */
	public static void getPointAtOffset(ISegmentModel model, PrecisionPoint out, double offset) {
		pointAt(model, out, offset);
	}

	/** The unit direction of travel at the offset; (1, 0) for a path without segments. */
	public static Vector directionAt(List<? extends ShiftedSegment> segments, double offset) {
		double[] rest = new double[1];
		ShiftedSegment s = segmentAt(segments, offset, rest);
		return s != null ? s.directionAt(rest[0]) : new Vector(1, 0);
	}

	public static Vector directionAt(ISegmentModel model, double offset) {
		return directionAt(model.getSegments(), offset);
	}

	/** The unit normal at the offset: the direction turned by getOrthogonalComplement. */
	public static Vector getOffsetVector(ISegmentModel model, double offset) {
		return directionAt(model, offset).getOrthogonalComplement();
	}

	// ---- hits ----

	/** The distance from p (in container coordinates) to the path. */
	public static double getDistance(ISegmentModel model, Point p) {
		PrecisionPoint o = origin(model);
		// With no segments the distance is Double.MAX_VALUE.
		return distance(model.getSegments(), p.preciseX() - o.preciseX(), p.preciseY() - o.preciseY());
	}

	private static double distance(List<? extends ShiftedSegment> segments, double x, double y) {
		double d = Double.MAX_VALUE;
		for (ShiftedSegment s : segments)
			d = Math.min(d, s.distance(x, y));
		return d;
	}

	/**
	 * The distance from p to the path, positive on the side of the path's normal (see
	 * {@link #getOffsetVector}), negative on the other side.
	 */
	public static double getSignedDistance(ISegmentModel model, Point p) {
		double offset = getOffsetOfPoint(model, p);
		PrecisionPoint q = new PrecisionPoint();
		// The sign is taken at the nearest point, from the normal of the path there.
		pointAt(model, q, offset);
		Vector n = getOffsetVector(model, offset);
		double dx = p.preciseX() - q.preciseX(), dy = p.preciseY() - q.preciseY();
		double distance = Math.hypot(dx, dy);
		// Example: with the normal (0, 1), q=(5,0) and p=(5,-3), the dot product is -3 and so is
		// the result; a dot product of exactly 0 counts as positive.
		return dx * n.x + dy * n.y < 0 ? -distance : distance;
	}

	public static boolean isNearPath(List<? extends ShiftedSegment> segments, double x, double y, double tolerance) {
		// Stops at the first segment within tolerance; an empty list gives false.
		for (ShiftedSegment s : segments)
			if (s.isNear(x, y, tolerance))
				return true;
		return false;
	}

	/** (x, y) in container coordinates. */
	public static boolean isNearPath(ISegmentModel model, double x, double y, double tolerance) {
		PrecisionPoint o = origin(model);
		return isNearPath(model.getSegments(), x - o.preciseX(), y - o.preciseY(), tolerance);
	}

	/** The segment nearest to p (in container coordinates), or null for a path without segments. */
	public static ShiftedSegment findSegment(ISegmentModel model, Point p) {
		// Ties go to the earlier segment, because nearestSegment compares strictly.
		int i = nearestSegment(model.getSegments(), local(model, p));
		return i < 0 ? null : model.getSegments().get(i);
	}

	private static int nearestSegment(List<? extends ShiftedSegment> segments, PrecisionPoint p) {
		// -1 means an empty list; the strict < keeps the earliest of equal distances.
		int result = -1;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < segments.size(); i++) {
			double d = segments.get(i).distance(p.preciseX(), p.preciseY());
			if (d < best) {
				best = d;
				result = i;
			}
		}
		return result;
	}

	/**
	 * The number of the vertex (not its list index, which is three times that) within 2 units of
	 * p, in container coordinates; -10 when there is none.
	 */
	public static int getVertexIndex(IPolylineModel polyline, Point p) {
		PrecisionPoint local = new PrecisionPoint(p);
		// Only graphical elements have an origin to remove; other polylines are read in the frame
		// given.
		if (polyline instanceof OMAbstractGraphicalElement el)
			local.translate(-el.getX(), -el.getY());
		PointList list = polyline.getPointList();
		PrecisionPoint vertex = new PrecisionPoint();
		// A list of 9 entries has vertices 0, 1 and 2 at list indices 0, 3 and 6; the first vertex
		// closer than 2 units wins, and entries beyond a multiple of 3 are ignored.
		for (int i = 0; i < list.size() / 3; i++) {
			list.getPoint(vertex, 3 * i);
			if (vertex.getDistance(local) < VERTEX_TOLERANCE)
				return i;
		}
		return NOT_FOUND;
	}

	/**
	 * Where the path splits at p (in container coordinates) when p lies on a segment of points:
	 * inserts a vertex there into points (as {@link #insertPoint}) and returns its number, so that
	 * the vertices up to it and from it make the two parts; -10 when p is off the path.
	 */
	public static int getSegmentIndex(Point p, OMAbstractGraphicalElement path, PointList points) {
		List<ShiftedSegment> segments = ShiftedSegment.createSegments(points, isClosed(path, points));
		PrecisionPoint local = new PrecisionPoint(p.preciseX() - path.getX(), p.preciseY() - path.getY());
		int i = nearestSegment(segments, local);
		// The 10-unit test happens before any edit, so a point off the path leaves points
		// untouched.
		return i >= 0 && segments.get(i).isNear(local.preciseX(), local.preciseY(), SEGMENT_TOLERANCE) ? insertPoint(p, path, points) : NOT_FOUND;
	}

	/**
	 * Inserts a vertex into points at the point of the path nearest to p (in container
	 * coordinates), with control points along the path there, and returns its number; -1 when the
	 * path has no segments.
	 */
	public static int insertPoint(Point p, OMAbstractGraphicalElement element, PointList points) {
		List<ShiftedSegment> segments = ShiftedSegment.createSegments(points, isClosed(element, points));
		PrecisionPoint local = new PrecisionPoint(p.preciseX() - element.getX(), p.preciseY() - element.getY());
		int k = nearestSegment(segments, local);
		if (k < 0)
			return -1;
		ShiftedSegment s = segments.get(k);
		double offset = s.offsetOf(local.preciseX(), local.preciseY());
		PrecisionPoint vertex = new PrecisionPoint();
		s.pointAt(offset, vertex);
		Vector t = s.directionAt(offset);
		// Segment k runs from vertex k to vertex k+1, so the new vertex becomes number k+1 at list
		// index 3(k+1) and later vertices move up by one: a hit on segment 1 inserts at list index
		// 6. The vertex goes in first, then its incoming and outgoing control points behind it.
		int index = 3 * (k + 1);
		points.insertPoint(vertex, index);
		// The incoming control point lies 25 units back along the tangent and the outgoing one 25
		// units ahead, so both line up with the path's direction at the new vertex.
		points.insertPoint(PointGeometry.moveAlong(new PrecisionPoint(vertex), t, -CONTROL_DISTANCE), index + 1);
		points.insertPoint(PointGeometry.moveAlong(new PrecisionPoint(vertex), t, CONTROL_DISTANCE), index + 2);
		return k + 1;
	}

	private static boolean isClosed(Object element, PointList points) {
		// A closed path has as many segments as vertices, an open one one fewer: 12 entries (4
		// vertices) with 4 segments count as closed. The segment count is read from the model, not
		// from points, and fewer than 6 entries (two vertices) never count as closed.
		return element instanceof ISegmentModel m && points.size() >= 6 && m.getSegments().size() == points.size() / 3;
	}

	private static PrecisionPoint origin(ISegmentModel model) {
		// Non-graphical models have the origin (0, 0), so their coordinates pass unchanged.
		return model instanceof OMAbstractGraphicalElement el ? new PrecisionPoint(el.getX(), el.getY()) : new PrecisionPoint();
	}

	private static PrecisionPoint local(ISegmentModel model, Point p) {
		PrecisionPoint o = origin(model);
		return new PrecisionPoint(p.preciseX() - o.preciseX(), p.preciseY() - o.preciseY());
	}

	// ---- edits of a path's point list (vertex at 3i, incoming control 3i+1, outgoing 3i+2) ----

	/**
	 * Makes the segment from the vertex at index to the next one straight: its control points go
	 * 25 units along the chord from each end. Indices that are not vertices are ignored; a
	 * negative index and the index after the last vertex wrap, as on a closed path.
	 */
	public static void updateControlPoints(int index, PointList points) {
		int size = points.size();
		// Only vertex indices are used; -3 % 3 is 0 in Java, so negative multiples of 3 pass and
		// are shifted once by size, which makes -3 the last vertex.
		if (index % 3 != 0 || size < 3)
			return;
		if (index < 0)
			index += size;
		PrecisionPoint a = new PrecisionPoint(), b = new PrecisionPoint();
		points.getPoint(a, index);
		// Example with 4 vertices (12 entries) and index 9: a is entry 9, b wraps to entry 0, and
		// the control points go to entry 11 and entry 13 % 12 = 1.
		points.getPoint(b, (index + 3) % size);
		Vector d = PointGeometry.getDirection(a, b);
		points.setPoint(PointGeometry.moveAlong(new PrecisionPoint(a), d, CONTROL_DISTANCE), (index + 2) % size);
		points.setPoint(PointGeometry.moveAlong(new PrecisionPoint(b), d, -CONTROL_DISTANCE), (index + 4) % size);
	}

	/**
	 * {@link #updateControlPoints(int, PointList)} on a model point list (a list that is only an
	 * OMPointList; lists that are both take the other method).
	 */
	public static void updateModelControlPoints(int index, OMPointList<?> points) {
		int size = points.size();
		if (index % 3 != 0 || size < 3)
			return;
		if (index < 0)
			index += size;
		OMPoint a = points.get(index), b = points.get((index + 3) % size);
		double dx = b.preciseX() - a.preciseX(), dy = b.preciseY() - a.preciseY(), l = Math.hypot(dx, dy);
		// A zero-length chord leaves the direction at (0, 0), so both control points land on their
		// vertices. Example: a=(0,0) and b=(100,0) give (25,0) and (75,0).
		if (!PointGeometry.isZero(l)) {
			dx /= l;
			dy /= l;
		}
		points.setPoint(new GPrecisionPoint(a.preciseX() + CONTROL_DISTANCE * dx, a.preciseY() + CONTROL_DISTANCE * dy), (index + 2) % size);
		points.setPoint(new GPrecisionPoint(b.preciseX() - CONTROL_DISTANCE * dx, b.preciseY() - CONTROL_DISTANCE * dy), (index + 4) % size);
	}

	/** Moves the vertex at index to p, see {@link #moveControlPoint}. */
	public static void movePoint(int index, Point p, PointList points) {
		moveControlPoint(index, p, points, true);
	}

	/** Same as {@link #movePoint(int, Point, PointList)}. */
	public static void setControlPoint(int index, Point p, PointList points) {
		movePoint(index, p, points);
	}

	/**
	 * Moves the vertex at index to p. With updateNeighbours, a straight segment on either side
	 * stays straight (its control points are set again along its new chord); otherwise the control
	 * points on that side move with the vertex. index - 3 wraps when index is 0; index must be at
	 * most size - 3.
	 */
	public static void moveControlPoint(int index, Point p, PointList points, boolean updateNeighbours) {
		PrecisionPoint old = new PrecisionPoint(), in = new PrecisionPoint(), out = new PrecisionPoint();
		// The old vertex and both its control points are read before anything is written, since
		// the moves below are relative to the old vertex.
		points.getPoint(old, index);
		points.getPoint(in, index + 1);
		points.getPoint(out, index + 2);
		// Straightness is tested before the vertex moves.
		boolean updatePrevious = updateNeighbours && isStraightSegment(index - 3, points);
		boolean updateNext = updateNeighbours && isStraightSegment(index, points);
		// Once the vertex moves, its control points no longer line up with the chords, so a test
		// made afterwards would report both sides as curved.
		points.setPoint(p, index);
		// Example: a vertex moving from (10,10) to (15,30) shifts the control points it keeps by
		// (5,20), so their offset from the vertex is unchanged.
		double dx = p.preciseX() - old.preciseX(), dy = p.preciseY() - old.preciseY();
		if (updatePrevious) {
			// Runs after the vertex is set, so the chord uses the new position. It rewrites entry
			// index + 1, the vertex's incoming control point, and for index 0 it wraps to the last
			// vertex.
			updateControlPoints(index - 3, points);
		} else {
			in.translate(dx, dy);
			points.setPoint(in, index + 1);
		}
		if (updateNext) {
			// Rewrites entry index + 2 and the next vertex's incoming control point along the new
			// chord.
			updateControlPoints(index, points);
		} else {
			out.translate(dx, dy);
			points.setPoint(out, index + 2);
		}
	}

	/**
	 * True when the segment from the vertex at index to the next one is straight: its outgoing
	 * control point lies along the chord toward the next vertex and that vertex's incoming one
	 * along the chord toward this vertex (both within about a degree), or both point the opposite
	 * way. False for indices that are not vertices; indices wrap as on a closed path.
	 */
	public static boolean isStraightSegment(int index, PointList points) {
		int size = points.size();
		// Non-vertex indices give false; a negative index is shifted once by size, as in
		// updateControlPoints.
		if (index % 3 != 0 || size < 3)
			return false;
		if (index < 0)
			index += size;
		PrecisionPoint a = new PrecisionPoint(), aOut = new PrecisionPoint(), b = new PrecisionPoint(), bIn = new PrecisionPoint();
		points.getPoint(a, index);
		points.getPoint(aOut, (index + 2) % size);
		points.getPoint(b, (index + 3) % size);
		points.getPoint(bIn, (index + 4) % size);
		return PointGeometry.segmentsIntersect(a, aOut, b, bIn);
	}

	/** True when the segment from the vertex at index to the next one has a length, so it has a direction. */
	public static boolean isShiftable(int index, PointList points) {
		int size = points.size();
		// Fewer than 6 entries means fewer than two vertices, and so no segment.
		if (size < 6)
			return false;
		PrecisionPoint a = new PrecisionPoint(), b = new PrecisionPoint();
		// The double modulo maps any index into range: with 12 entries, -3 gives 9 and 12 gives 0.
		// The index is not checked to be a vertex.
		points.getPoint(a, ((index % size) + size) % size);
		points.getPoint(b, (((index + 3) % size) + size) % size);
		// Coincident vertices give no direction, so that segment is not shiftable.
		return !PointGeometry.isZero(a.getDistance(b));
	}

	/** True when the chord from the vertex at index to the next one is horizontal or vertical. */
	public static boolean isRectangular(int index, PointList points) {
		PrecisionPoint a = new PrecisionPoint(), b = new PrecisionPoint();
		points.getPoint(a, index);
		// No wrapping here: index + 3 must be a valid entry of the list.
		points.getPoint(b, index + 3);
		// Example: (0,0) and (0,40) share x, so the chord is vertical and the result is true.
		return PointGeometry.approxEquals(a.preciseX(), b.preciseX()) || PointGeometry.approxEquals(a.preciseY(), b.preciseY());
	}
}
