/*
 * Checks PointGeometry's static helpers on draw2d precise points: rotation, angles in degrees
 * turning from x toward y, normals, projection onto a segment clamped to its ends, collinearity,
 * and positions along a polyline by distance from its start. Rotation and projection write into a
 * point passed in rather than returning a new one.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.junit.jupiter.api.Test;

class PointGeometryTest {
	/**
	 * Tolerance for results that come from sine, cosine and square roots.
	 */
	private static final double E = 1e-9;

	@Test
	void rotationsAndAnglesTurnFromXTowardY() {
		PrecisionPoint p = new PrecisionPoint(1, 0);
		// A positive angle turns x toward y: (1,0) by 90° gives (0,1).
		PointGeometry.rotatePoint(p, 90f);
		assertEquals(0, p.preciseX(), E);
		assertEquals(1, p.preciseY(), E);
		PrecisionPoint q = new PrecisionPoint(2, 0);
		// This overload takes the sine and cosine instead of an angle. cos(π/2) is not exactly 0,
		// hence the tolerance.
		PointGeometry.rotatePoint(q, Math.sin(Math.PI / 2), Math.cos(Math.PI / 2));
		assertEquals(2, q.preciseY(), E);
		assertEquals(90, PointGeometry.getAngle(PointGeometry.BASE_DIRECTION, new Vector(0, 1)), E);
		// Angles lie in [0, 360): straight down is 270, not -90.
		assertEquals(270, PointGeometry.getAngle(PointGeometry.BASE_DIRECTION, new Vector(0, -1)), E);
		// A negative angle wraps: -10 + 360 = 350.
		assertEquals(350, PointGeometry.normalizeAngle(-10), E);
		// the normal of a direction is its orthogonal complement (-y, x)
		Vector n = PointGeometry.getNormal(new PrecisionPoint(0, 0), new PrecisionPoint(5, 0), 2);
		assertEquals(0, n.x, E);
		assertEquals(2, n.y, E);
	}

	@Test
	void projectionOntoSegmentIsClampedToItsEnds() {
		PrecisionPoint a = new PrecisionPoint(0, 0), b = new PrecisionPoint(10, 0), out = new PrecisionPoint();
		PointGeometry.projectOntoSegment(new PrecisionPoint(4, 3), out, a, b);
		assertEquals(4, out.preciseX(), E);
		assertEquals(0, out.preciseY(), E);
		// (15,3) projects beyond the end, so the result is clamped to (10,0).
		PointGeometry.projectOntoSegment(new PrecisionPoint(15, 3), out, a, b);
		assertEquals(10, out.preciseX(), E);
		// The distance is measured to the clamped end: from (15,3) to (10,0) is hypot(5,3).
		assertEquals(Math.hypot(5, 3), PointGeometry.distanceToSegment(a, b, new PrecisionPoint(15, 3)), E);
		assertEquals(-3, PointGeometry.signedDistance(new PrecisionPoint(-3, 7), a, b), E);
	}

	@Test
	void collinearityIgnoresScaleAndDirection() {
		// Collinearity holds however far apart the points are and in whichever order they lie
		// along the line.
		assertTrue(PointGeometry.isCollinear(new PrecisionPoint(0, 0), new PrecisionPoint(1000, 1000), new PrecisionPoint(3, 3)));
		assertTrue(PointGeometry.isCollinear(new PrecisionPoint(0, 0), new PrecisionPoint(-2, -2), new PrecisionPoint(1, 1)));
		// (5,0) lies 0.5 off the line from (0,0) to (10,1), so it is not collinear.
		assertFalse(PointGeometry.isCollinear(new PrecisionPoint(0, 0), new PrecisionPoint(10, 1), new PrecisionPoint(5, 0)));
	}

	@Test
	void positionAlongPolylineAndItsOffsetAgree() {
		PointList pl = new PointList(new int[] { 0, 0, 10, 0, 10, 10 });
		PrecisionPoint p = new PrecisionPoint();
		// The first leg is 10 long, so offset 15 lands 5 along the second leg, at (10,5).
		PointGeometry.findPointAtOffset(pl, p, 15);
		assertEquals(10, p.preciseX(), E);
		assertEquals(5, p.preciseY(), E);
		// getPolylineOffset inverts findPointAtOffset: (10,5) gives back 15.
		assertEquals(15, PointGeometry.getPolylineOffset(pl, p), E);
		// 10 + 10 = 20.
		assertEquals(20, PointGeometry.polylineLength(pl), E);
	}
}
