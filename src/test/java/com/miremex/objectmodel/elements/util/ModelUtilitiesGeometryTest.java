/*
 * Checks two geometry routines of ModelUtilities: self-intersection of an outline given as
 * separate x and y arrays with a point count, and the conversion of points into the control-point
 * list of a smooth curve through them.
 */
package com.miremex.objectmodel.elements.util;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.junit.jupiter.api.Test;

class ModelUtilitiesGeometryTest {

	/**
	 * The last argument is the point count, 8 and 4; in the bow tie the edges (0,0)-(10,10) and
	 * (0,10)-(10,0) cross at (5,5).
	 */
	@Test
	void selfIntersectingOutlines() {
		// a square, with each corner repeated as polygon nodes store it
		assertFalse(ModelUtilities.checkSelfIntersections(new double[] { 0, 0, 0, 10, 10, 10, 10, 0 },
				new double[] { 0, 0, 0, 0, 0, 10, 10, 10 }, 8));
		// a bow tie
		assertTrue(ModelUtilities.checkSelfIntersections(new double[] { 0, 10, 0, 10 }, new double[] { 0, 10, 10, 0 }, 4));
	}

	@Test
	void controlPointsOfASmoothCurveThroughThePoints() {
		PointList through = new PointList(new int[] { 0, 0, 10, 0, 20, 10 });
		PointList open = ModelUtilities.toControlPointList(through, false);
		assertEquals(9, open.size());
		PrecisionPoint p = new PrecisionPoint();
		// Index 3 holds the middle point, x 10, with its two control points at indexes 2 and 4.
		open.getPoint(p, 3);
		assertEquals(10, p.preciseX(), 1e-9);
		// the tangent at the middle point is parallel to the line through its neighbours
		PrecisionPoint before = new PrecisionPoint(), after = new PrecisionPoint();
		open.getPoint(before, 2);
		open.getPoint(after, 4);
		// Equal slopes from point 2 to 3 and from 3 to 4 mean the two control points and the
		// middle point lie on one line.
		assertEquals((after.preciseY() - p.preciseY()) / (after.preciseX() - p.preciseX()),
				(p.preciseY() - before.preciseY()) / (p.preciseX() - before.preciseX()), 1e-9);
		// The closed variant also yields 9 entries for these three points.
		assertEquals(9, ModelUtilities.toControlPointList(through, true).size());
	}
}
