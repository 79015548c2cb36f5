/*
 * Checks the curved path model. A point list holds three entries per vertex: the vertex, its
 * incoming control point and its outgoing control point. ShiftedSegment.createSegments turns each
 * pair of vertices into a LineSegment when the control points lie on the chord, and into a
 * DoubleSegment otherwise: two arcs meeting with one tangent. Segments answer points, offsets,
 * directions and normals by distance along them. SegmentOffsetter shifts, cuts and reverses lists
 * of segments. PathPositions edits the point list and maps between container and element
 * coordinates.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.util.EclipsePrecisionPointList;

import java.util.List;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.junit.jupiter.api.Test;

class SegmentsTest {
	private static final double E = 1e-6;

	/** Vertex at 3i, incoming control point at 3i+1, outgoing at 3i+2. */
	private static PointList path(double... xy) {
		// EclipsePrecisionPointList is used so fractional coordinates survive in the list.
		PointList pl = new EclipsePrecisionPointList();
		for (int i = 0; i < xy.length; i += 2)
			pl.addPoint(new PrecisionPoint(xy[i], xy[i + 1]));
		return pl;
	}

	/**
	 * Compares both coordinates within E, which absorbs rounding from arc maths.
	 */
	private static void near(double x, double y, PrecisionPoint p) {
		assertEquals(x, p.preciseX(), E);
		assertEquals(y, p.preciseY(), E);
	}

	@Test
	void controlPointsAlongTheChordGiveALineElseABiarcWithTheirTangents() {
		// Every control point sits on its vertex, so the segment is a straight line of length 100.
		List<ShiftedSegment> straight = ShiftedSegment.createSegments(path(0, 0, 0, 0, 0, 0, 100, 0, 100, 0, 100, 0), false);
		assertInstanceOf(LineSegment.class, straight.get(0));
		assertEquals(100, straight.get(0).length(), E);
		// leaves (0,0) going down (0,1), arrives at (100,0) going up (0,-1)
		ShiftedSegment curve = ShiftedSegment.createSegments(path(0, 0, 0, 0, 0, 25, 100, 0, 100, 25, 100, 0), false).get(0);
		DoubleSegment ds = assertInstanceOf(DoubleSegment.class, curve);
		near(0, 0, curve.getStart());
		near(100, 0, curve.getEnd());
		Vector t0 = curve.directionAt(0), t1 = curve.directionAt(curve.length());
		assertEquals(1, t0.y, E);
		assertEquals(-1, t1.y, E);
		// the two arcs meet at one point with one tangent
		near(ds.getFirst().getEnd().preciseX(), ds.getFirst().getEnd().preciseY(), ds.getSecond().getStart());
		Vector a = ds.getFirst().directionAt(ds.getFirst().length()), b = ds.getSecond().directionAt(0);
		assertEquals(a.x, b.x, E);
		assertEquals(a.y, b.y, E);
	}

	@Test
	void offsetsAlongACurveRoundTripAndShiftingKeepsTheDistance() {
		// Controls at (30,30) and (70,30) give a symmetric curve bulging toward +y.
		ShiftedSegment curve = ShiftedSegment.createSegments(path(0, 0, 0, 0, 30, 30, 100, 0, 70, 30, 100, 0), false).get(0);
		PrecisionPoint p = new PrecisionPoint();
		// Sampling both ends and interior offsets shows pointAt and offsetOf invert each other
		// along the whole curve.
		for (double s : new double[] { 0, 17, curve.length() / 2, curve.length() - 3 }) {
			curve.pointAt(s, p);
			assertEquals(s, curve.offsetOf(p.preciseX(), p.preciseY()), 1e-6);
		}
		// shifted(4) offsets the curve by 4 along its normal.
		ShiftedSegment shifted = curve.shifted(4);
		curve.pointAt(20, p);
		Vector n = curve.normalAt(20);
		// The point 20 along the curve, moved 4 along its normal there, lies exactly on the
		// shifted curve.
		PrecisionPoint q = new PrecisionPoint(p.preciseX() + 4 * n.x, p.preciseY() + 4 * n.y);
		assertEquals(0, shifted.distance(q.preciseX(), q.preciseY()), 1e-6);
		// The reversed curve starts where the original ends and has the same length.
		ShiftedSegment back = curve.reversed();
		near(curve.getEnd().preciseX(), curve.getEnd().preciseY(), back.getStart());
		assertEquals(curve.length(), back.length(), E);
	}

	@Test
	void offsetCornersMeetAndCutsKeepTheirLength() {
		List<ShiftedSegment> l = List.of(new LineSegment(new PrecisionPoint(0, 0), new PrecisionPoint(10, 0)),
				new LineSegment(new PrecisionPoint(10, 0), new PrecisionPoint(10, 10)));
		// normal of (1,0) is (0,1): the inside of this right turn
		List<ShiftedSegment> inner = SegmentOffsetter.offsetSegments(l, 2);
		assertEquals(2, inner.size());
		// Both offset segments are trimmed to the corner (8,2), so they meet with no gap or
		// overlap.
		near(8, 2, inner.get(0).getEnd());
		near(8, 2, inner.get(1).getStart());
		// The arguments are a start offset and a length: from 5 along the path, 10 further is
		// offset 15, the point (10,5) on the second leg.
		List<ShiftedSegment> cut = SegmentOffsetter.cutSegments(l, 5, 10);
		assertEquals(10, PathPositions.getLength(cut), E);
		near(5, 0, cut.get(0).getStart());
		near(10, 5, cut.get(cut.size() - 1).getEnd());
		List<ShiftedSegment> r = SegmentOffsetter.reverseSegments(l);
		// The reversed list starts at the original last end, (10,10).
		near(10, 10, r.get(0).getStart());
	}

	@Test
	void straighteningAndMovingVertices() {
		// Vertex 0's outgoing control (0,40) and vertex 1's incoming control (100,40) are off the
		// chord, so segment 0 is curved.
		PointList pl = path(0, 0, 0, 0, 0, 40, 100, 0, 100, 40, 100, 0, 200, 0, 200, 0, 200, 0);
		assertTrue(!PathPositions.isStraightSegment(0, pl));
		// Resetting the controls of segment 0 onto its chord makes it straight.
		PathPositions.updateControlPoints(0, pl);
		assertTrue(PathPositions.isStraightSegment(0, pl));
		assertInstanceOf(LineSegment.class, ShiftedSegment.createSegments(pl, false).get(0));
		// a straight neighbour stays straight when the vertex moves
		PathPositions.movePoint(3, new PrecisionPoint(100, 50), pl);
		assertTrue(PathPositions.isStraightSegment(0, pl));
		assertInstanceOf(LineSegment.class, ShiftedSegment.createSegments(pl, false).get(0));
		// a reversed path with tangents is the same curve travelled the other way
		PointList curved = path(0, 0, 0, 0, 0, 30, 100, 0, 100, 30, 100, 0);
		ShiftedSegment there = ShiftedSegment.createSegments(curved, false).get(0);
		// reverseWithTangents swaps each vertex's incoming and outgoing controls as well as the
		// order, so 30 from the start of one is length - 30 on the other.
		ShiftedSegment back = ShiftedSegment.createSegments(PointListUtils.reverseWithTangents(curved), false).get(0);
		PrecisionPoint p = new PrecisionPoint(), q = new PrecisionPoint();
		there.pointAt(30, p);
		back.pointAt(back.length() - 30, q);
		near(p.preciseX(), p.preciseY(), q);
	}

	@Test
	void insertingAVertexKeepsTheCurve() {
		PointList pl = path(0, 0, 0, 0, 0, 30, 100, 0, 100, 30, 100, 0);
		ShiftedSegment before = ShiftedSegment.createSegments(pl, false).get(0);
		PrecisionPoint mid = new PrecisionPoint();
		before.pointAt(before.length() / 2, mid);
		com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement el = new com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement() {
		};
		// The element sits at x = 1000 while the point list is relative to it. The inserted point
		// is therefore given in container coordinates, at the midpoint plus 1000 in x.
		el.setX(1000);
		int k = PathPositions.insertPoint(new PrecisionPoint(mid.preciseX() + 1000, mid.preciseY()), el, pl);
		// The new vertex becomes the second one, at index 1. The list grows from 6 entries to 9,
		// three per vertex.
		assertEquals(1, k);
		assertEquals(9, pl.size());
		List<ShiftedSegment> after = ShiftedSegment.createSegments(pl, false);
		// The split keeps the curve's shape: the total length stays within 0.5, and the first new
		// segment ends at the old midpoint.
		assertEquals(before.length(), PathPositions.getLength(after), 0.5);
		near(mid.preciseX(), mid.preciseY(), after.get(0).getEnd());
	}

	@Test
	void modelPositionsAreInContainerCoordinatesAndThePositiveSideIsTheShiftSide() {
		// A path element whose one segment runs from (0,0) to (100,0) in its own coordinates.
		class P extends com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement
				implements com.miremex.objectmodel.elements.graphical.markup.ISegmentModel {
			@Override
			public List<ShiftedSegment> getSegments() {
				return List.of(new LineSegment(new PrecisionPoint(0, 0), new PrecisionPoint(100, 0)));
			}
		}
		P path = new P();
		path.setX(10);
		path.setY(20);
		PrecisionPoint out = new PrecisionPoint();
		// Offset 30 is local (30,0); adding the element position (10,20) gives (40,20).
		PathPositions.pointAt(path, out, 30);
		near(40, 20, out);
		// (60,25) is local (50,5), whose projection lies 50 along the segment.
		assertEquals(50, PathPositions.getOffsetOfPoint(path, new PrecisionPoint(60, 25)), E);
		ShiftedSegment shifted = SegmentOffsetter.offsetSegments(path.getSegments(), 5).get(0);
		shifted.pointAt(50, out);
		// The shifted point is local, so it is moved into container coordinates before measuring.
		// Shifting by +5 along the normal gives signed distance +5.
		out.translate(10, 20);
		assertEquals(5, PathPositions.getSignedDistance(path, out), E);
		// (60,24) is local (50,4), which is 4 from the path and within the tolerance 5.
		assertTrue(PathPositions.isNearPath(path, 60, 24, 5));
	}
}
