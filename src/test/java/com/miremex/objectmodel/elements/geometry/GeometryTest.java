/*
 * Exercises the geometry types: PointList3D, a draw2d point list with a height per point; the
 * generic object-model point lists and rectangles; precise points that round to integer fields;
 * and converting an object-model 3D list back to PointList3D. The checks trace how indices and
 * heights shift through insert, remove and reverse, and which accessors return live views and
 * which return independent copies.
 */
package com.miremex.objectmodel.elements.geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.geometry3d.GVector3DImpl;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.geometry3d.Vector3D;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.junit.jupiter.api.Test;

class GeometryTest {

	@Test
	void pointList3DKeepsHeightsInStepAndHandsOutLivePoints() {
		PointList3D list = new PointList3D(new double[] { 0, 0, 10, 0, 20, 5 });
		// Heights start at zero; z is set for points 1 and 2, that is (10,0) and (20,5).
		list.setZ(1, 7);
		list.setZ(2, 9);
		// Inserting at index 1 shifts (10,0) to index 2 with its height 7; the new point gets
		// height 0.
		list.insertPoint(new PrecisionPoint(5, 1), 1);
		assertEquals(0, list.getZ(1));
		assertEquals(7, list.getZ(2));
		// Removing index 0 leaves (5,1) z 0, (10,0) z 7, (20,5) z 9.
		list.removePoint(0);
		assertEquals(7, list.getZ(1));
		// Points and heights flip together, so index 0 becomes (20,5) with height 9.
		list.reverse();
		assertEquals(9, list.getZ(0));
		assertEquals(20, list.getPoint3D(0).getX());

		PointList3D copy = list.getCopy();
		assertEquals(9, copy.getZ(0));
		// The copy has its own heights; changing them leaves the source at 9.
		copy.setZ(0, 1);
		assertEquals(9, list.getZ(0));

		// get returns a view on slot 2, (5,1): setting its x and z writes into the list.
		Vector3D live = list.get(2);
		live.setX(3.5);
		live.setZ(4);
		assertEquals(3.5, list.getPrecisePoint(2).preciseX());
		assertEquals(4, list.getZ(2));
		assertArrayEquals(new double[] { 20, 5, 10, 0, 3.5, 1 }, list.toDoubleArray());

		GPrecisionPoint into = new GPrecisionPoint();
		// This form fills the given point instead of returning a new one.
		list.get(into, 1);
		assertEquals(10, into.getX());
	}

	@Test
	void pointListGeometry() {
		GPointList<OMPoint> square = new GPointList<>(new int[] { 0, 0, 10, 0, 10, 10, 0, 10 });
		assertTrue(square.polygonContainsPoint(5, 5));
		// A point on the edge counts as inside the polygon.
		assertTrue(square.polygonContainsPoint(10, 5));
		assertFalse(square.polygonContainsPoint(11, 5));
		// Within tolerance 2 of the edge x = 10, (12,5) lies on the polyline; the centre is 5 from
		// every edge.
		assertTrue(square.polylineContainsPoint(12, 5, 2));
		assertFalse(square.polylineContainsPoint(5, 5, 2));
		// a segment through the rectangle with no end inside it
		GPointList<OMPoint> line = new GPointList<>(new int[] { -10, 5, 30, 5 });
		assertTrue(line.intersects(new GRectangle(0, 0, 10, 10)));
		// Moving the rectangle's top to y = 6 leaves the line at y = 5 outside it.
		assertFalse(line.intersects(new GRectangle(0, 6, 10, 10)));
		assertEquals(10, square.getBounds().bottom());
		// The midpoint is taken along the polyline: half of the 30 units from (0,0) via (10,0) and
		// (10,10) lands at (10,5).
		assertEquals(new GPoint(10, 5), square.getMidpoint());
	}

	@Test
	void precisePointsAndLists() {
		GPrecisionPoint p = new GPrecisionPoint(2.9999999999, -0.5);
		// The integer fields are rounded from the precise values: 2.9999999999 gives 3 and -0.5
		// gives -1.
		assertEquals(3, p.x);
		assertEquals(-1, p.y);
		assertEquals(new GPrecisionPoint(1.5, 2), new GPrecisionPoint(1.5, 2));
		assertEquals(new GPrecisionPoint(1.5, 2).hashCode(), new GPrecisionPoint(1.5, 2).hashCode());

		GPrecisionPointList<OMPoint2D> list = new GPrecisionPointList<>();
		list.addPoint(1.5, 2.5);
		list.addPoint(3.5, -1);
		list.translate(1, 1);
		// After the shift the points are (2.5,3.5) and (4.5,0): bounds at x 2.5, y 0, width 2,
		// height 3.5.
		assertEquals(new GPrecisionRectangle(2.5, 0, 2, 3.5), list.getPreciseBounds());
		assertEquals(new GPrecisionPoint(4.5, 0), list.getLastPoint());

		GPointList3D list3 = new GPointList3D();
		GVector3DImpl shared = new GVector3DImpl(1, 2, 3);
		// By-reference adding keeps the vector itself, so later changes to shared show in the
		// list.
		list3.addPointByRef(shared);
		list3.addPoint(4, 5);
		shared.setX(8);
		assertEquals(8, list3.get(0).getX());
		GPointList<OMPoint3D> copy = list3.getCopy();
		shared.setZ(6);
		// The copy took z 3 before shared changed; addPoint(4, 5) without a height gives z 0.
		assertEquals(3, copy.get(0).getZ());
		assertEquals(0, copy.get(1).getZ());

		// object-model list -> the model's draw2d list, heights kept
		PointList3D back = PointList3D.of(list3);
		// PointList3D.of reads the list after shared became x 8 and z 6.
		assertEquals(8, back.getPrecisePoint(0).preciseX());
		assertEquals(6, back.getZ(0));
	}
}
