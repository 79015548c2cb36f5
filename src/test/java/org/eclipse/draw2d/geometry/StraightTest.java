/*
 * Checks Straight and Vector arithmetic: projecting a point onto a line, distance, length,
 * orthogonal complement, angle, dot and cross products, and the intersection of two lines with a
 * check that it lies within a segment.
 */
package org.eclipse.draw2d.geometry;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Projections and intersections, as PathHelper, RelationManager and Utilities use them. */
class StraightTest {

	@Test
	void projectionDistanceAndAxes() {
		Straight base = new Straight(new PrecisionPoint(2, 2), new PrecisionPoint(12, 2));
		// The base line is y = 2, so (7,-3) projects to (7,2) at a distance of 5.
		assertEquals(new Vector(7, 2), base.getProjection(new Vector(7, -3)));
		assertEquals(5, base.getDistance(new Vector(7, -3)), 1e-9);
		Vector v = new Vector(new PrecisionPoint(1, 1), new PrecisionPoint(4, 5));
		assertEquals(new Vector(3, 4), v);
		assertEquals(5, v.getLength(), 1e-9);
		assertEquals(new Vector(-4, 3), v.getOrthogonalComplement());
		assertEquals(90, v.getAngle(v.getOrthogonalComplement()), 1e-9);
		assertEquals(0, v.getDotProduct(v.getOrthogonalComplement()), 1e-9);
		// 3 · 3 - 4 · (-4) = 25, the squared length, because the complement has the same length
		// and stands at a right angle.
		assertEquals(25, v.getCrossProduct(v.getOrthogonalComplement()), 1e-9);
	}

	@Test
	void intersectionOfSegmentsAsUtilitiesTestsIt() {
		Vector a1 = new Vector(0, 0), a2 = new Vector(3, 1), b1 = new Vector(0, 1), b2 = new Vector(3, 0);
		// Straight takes a position and a direction, so the second vector is the end minus the
		// start.
		Straight a = new Straight(a1, a2.getSubtracted(a1)), b = new Straight(b1, b2.getSubtracted(b1));
		Vector x = a.getIntersection(b);
		assertEquals(1.5, x.x, 1e-12);
		// (3t, t) = (3t, 1 - t) gives t = 0.5, so the lines meet at (1.5, 0.5).
		assertEquals(0.5, x.y, 1e-12);
		assertTrue(a.containsWithinSegment(a1, a2, x));
		assertTrue(b.containsWithinSegment(b1, b2, x));
		// The shortened segment ends at x 1.2, before the crossing at 1.5.
		assertFalse(a.containsWithinSegment(a1, new Vector(1.2, 0.4), x));
		// The direction (6,2) is parallel to (3,1), so the lines have no intersection.
		assertNull(a.getIntersection(new Straight(new Vector(0, 5), new Vector(6, 2))));
	}
}
