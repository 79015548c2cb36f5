/*
 * Computes centroids with shoelace sums, falling back from the area formula to a length-weighted
 * one when the polygon has no area.
 */
package com.miremex.engine.graph.algorithms;

/** Centroids of point sequences given as x and y arrays. */
public final class GeometryUtils {
	private GeometryUtils() {
	}

	/**
	 * The centroid of the area of the closed polygon; for a polygon of no area, the centroid of its
	 * outline.
	 */
	public static double[] centroid(double[] x, double[] y) {
		int n = x.length;
		double a = 0, cx = 0, cy = 0;
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			double cross = x[i] * y[j] - x[j] * y[i];
			// a sums the cross products, which is twice the signed area, so dividing by 3a divides
			// by six times the area, and either winding gives the same point. Unit square: a = 2,
			// cx = cy = 3, centroid (0.5, 0.5).
			a += cross;
			cx += (x[i] + x[j]) * cross;
			cy += (y[i] + y[j]) * cross;
		}
		// Collinear or repeated points make a about zero, and dividing by it would blow up.
		if (Math.abs(a) < 1e-12) {
			return polylineCentroid(x, y);
		}
		return new double[] { cx / (3 * a), cy / (3 * a) };
	}

	/**
	 * The centroid of the open polyline as a wire: the segments' midpoints weighted by their
	 * lengths; for a polyline of no length, its first point.
	 */
	public static double[] polylineCentroid(double[] x, double[] y) {
		double length = 0, cx = 0, cy = 0;
		for (int i = 0; i + 1 < x.length; i++) {
			double l = Math.hypot(x[i + 1] - x[i], y[i + 1] - y[i]);
			length += l;
			cx += (x[i] + x[i + 1]) / 2 * l;
			cy += (y[i] + y[i + 1]) / 2 * l;
		}
		// When all points are equal the length is zero, and the first point stands for all of
		// them.
		if (length == 0) {
			return new double[] { x[0], y[0] };
		}
		return new double[] { cx / length, cy / length };
	}
}
