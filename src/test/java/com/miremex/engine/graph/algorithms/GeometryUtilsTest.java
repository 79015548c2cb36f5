/*
 * Compares area centroids and outline centroids of simple shapes, each given as separate arrays of
 * x and y coordinates.
 */
package com.miremex.engine.graph.algorithms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** Centroids of an area and of a wire. */
class GeometryUtilsTest {
	@Test
	void centroidsOfAreasAndOfLines() {
		// a triangle's area centroid is the mean of its corners, not its outline's
		assertArrayEquals(new double[] { 1, 1 }, GeometryUtils.centroid(new double[] { 0, 3, 0 }, new double[] { 0, 0, 3 }), 1e-9);
		// The outline (0,0)-(2,0)-(2,2) has two segments of length 2 with midpoints (1, 0) and (2,
		// 1), which average to (1.5, 0.5).
		assertArrayEquals(new double[] { 1.5, 0.5 }, GeometryUtils.polylineCentroid(new double[] { 0, 2, 2 }, new double[] { 0, 0, 2 }), 1e-9);
		// a polygon of no area: its outline's centroid
		assertArrayEquals(new double[] { 1, 0 }, GeometryUtils.centroid(new double[] { 0, 2 }, new double[] { 0, 0 }), 1e-9);
	}
}
