/*
 * Checks PointList hit testing (polygon and polyline containment, rectangle intersection), its
 * bounds and point editing. It then repeats the containment checks on a list built from doubles,
 * to show that the fractional coordinates are read.
 */
package org.eclipse.draw2d.geometry;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.miremex.util.EclipsePrecisionPointList;

/** Hit tests on polygons and polylines, for plain lists and for a list that keeps doubles. */
class PointListTest {
	/** A U: arms 0..3 and 7..10 wide, 10 high, open at the top between x 3 and 7 down to y 6. */
	private static final int[] U = { 0, 0, 10, 0, 10, 10, 7, 10, 7, 6, 3, 6, 3, 10, 0, 10 };

	@Test
	void polygonContainsInsideAndOutlineButNotTheNotch() {
		PointList u = new PointList(U);
		assertTrue(u.polygonContainsPoint(1, 9));
		assertTrue(u.polygonContainsPoint(5, 3));
		// (5,8) lies in the notch, x 3..7 and y 6..10, so it is outside; (5,6) lies on the notch's
		// edge and counts as inside.
		assertFalse(u.polygonContainsPoint(5, 8));
		assertTrue(u.polygonContainsPoint(5, 6));
		assertTrue(u.polygonContainsPoint(10, 10));
		assertFalse(u.polygonContainsPoint(11, 5));
		// Bounds of int points include the last pixel: 10 - 0 + 1 = 11.
		assertEquals(new Rectangle(0, 0, 11, 11), u.getBounds());
	}

	@Test
	void polylineHitsWithinToleranceAndIntersectsCrossedRectangles() {
		PointList line = new PointList(new int[] { 0, 0, 20, 0, 20, 20 });
		assertTrue(line.polylineContainsPoint(10, 2, 2));
		assertFalse(line.polylineContainsPoint(10, 3, 2));
		// (22,21) is sqrt(2² + 1²) ≈ 2.24 from the end point (20,20), within the tolerance of 3.
		assertTrue(line.polylineContainsPoint(22, 21, 3));
		// the segment crosses the rectangle with no point inside it
		assertTrue(line.intersects(new Rectangle(15, -5, 2, 10)));
		assertFalse(line.intersects(new Rectangle(5, 5, 10, 10)));
		// (20,0) is both the middle one of the three points and the point halfway along the
		// 40-long line.
		assertEquals(new Point(20, 0), line.getMidpoint());
		line.insertPoint(new Point(10, -10), 1);
		assertEquals(new Point(20, 0), line.removePoint(2));
		assertArrayEquals(new int[] { 0, 0, 10, -10, 20, 20 }, line.toIntArray());
	}

	@Test
	void containmentReadsThePreciseSubclassPoints() {
		EclipsePrecisionPointList tri = new EclipsePrecisionPointList(new double[] { 0.5, 0.5, 10.5, 0.5, 0.5, 10.5 });
		assertTrue(tri.polygonContainsPoint(1, 1));
		// (0,5) is half a unit left of the edge x = 0.5, and (6,6) lies beyond the hypotenuse x +
		// y = 11.
		assertFalse(tri.polygonContainsPoint(0, 5));
		assertFalse(tri.polygonContainsPoint(6, 6));
		assertTrue(tri.polylineContainsPoint(5, 0, 1));
		// The width is 10.5 - 0.5 = 10, not the 11 that an int list gets by counting the last
		// pixel.
		assertEquals(10.0, tri.getBounds().preciseWidth(), 1e-9);
	}
}
