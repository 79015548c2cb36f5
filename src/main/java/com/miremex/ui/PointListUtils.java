/*
 * Builds changed copies of draw2d point lists and tests whether a path runs along a storage.
 * toRelative shifts a copy so it starts at the origin, and toPrecisionPointList first makes a
 * precise copy when needed. reverseWithTangents reads vertices as triples of vertex, incoming and
 * outgoing control point. isAdjacent gets the aisle end points from PointGeometry and passes them
 * to containsPoints, which measures each one against the path within AISLE_TOLERANCE.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Storage;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/** Copies of point lists made relative, reversed or precise, and how paths meet storages. */
public final class PointListUtils {
	/** How far a storage's aisle end may be from a path that serves the aisle. */
	private static final double AISLE_TOLERANCE = 5.0;

	private PointListUtils() {
	}

	/** A copy of the list moved so that its first point is (0, 0) (same class of list). */
	public static PointList toRelative(PointList points) {
		// The copy keeps the input unchanged; an empty list is returned as an empty copy.
		PointList copy = points.getCopy();
		if (copy.size() > 0) {
			PrecisionPoint first = new PrecisionPoint();
			copy.getPoint(first, 0);
			// Each point moves by minus the first point, so a list (10, 20), (15, 25) becomes (0,
			// 0), (5, 5).
			PointGeometry.translatePoints(copy, new PrecisionPoint(-first.preciseX(), -first.preciseY()));
		}
		return copy;
	}

	/**
	 * A copy of a path's list (three entries per vertex: vertex, incoming and outgoing control
	 * point) that runs the other way: the vertices in reverse order, each with its incoming and
	 * outgoing control points swapped, so the curve keeps its shape.
	 */
	public static PointList reverseWithTangents(PointList points) {
		PointList copy = points.getCopy();
		// Points past the last full triple are not reordered and keep their places from the copy.
		int n = points.size() / 3;
		PrecisionPoint p = new PrecisionPoint();
		for (int i = 0; i < n; i++) {
			// With n = 2, copy slots 0, 1, 2 get source points 3, 5, 4: the last vertex first,
			// with its outgoing control point in front of its incoming one.
			int from = 3 * (n - 1 - i);
			points.getPoint(p, from);
			copy.setPoint(p, 3 * i);
			points.getPoint(p, from + 2);
			copy.setPoint(p, 3 * i + 1);
			points.getPoint(p, from + 1);
			copy.setPoint(p, 3 * i + 2);
		}
		return copy;
	}

	/** The path's list reversed as {@link #reverseWithTangents} does (the list of a reversed edit). */
	public static PointList toPointList(PointList points) {
		return reverseWithTangents(points);
	}

	/**
	 * A precise copy of the list (a PrecisionPointList) made relative as {@link #toRelative} does: a
	 * reversed edit stores it under the position of its first point.
	 */
	public static PointList toPrecisionPointList(PointList points) {
		// A precise list goes straight to toRelative, which makes its own copy.
		if (points instanceof PrecisionPointList<?> precise)
			return toRelative(precise);
		// A plain list is first copied into a precision list, so the result is precise whatever
		// class came in.
		PrecisionPointList<?> copy = new PrecisionPointList<>();
		copy.addAll(points);
		return toRelative(copy);
	}

	/** True when every point (x, y pairs, in the container's coordinates) lies on the path. */
	public static boolean containsPoints(ISegmentModel path, double[] points) {
		// Values are read in x, y pairs, and a trailing odd value is ignored; an empty array
		// returns true.
		for (int i = 0; i + 1 < points.length; i += 2)
			if (PathPositions.getDistance(path, new PrecisionPoint(points[i], points[i + 1])) > AISLE_TOLERANCE)
				return false;
		return true;
	}

	/**
	 * True when the path runs along the storage's aisle that connects to its target (target) or
	 * source: both ends of the aisle's middle line lie on the path.
	 */
	public static boolean isAdjacent(ISegmentModel path, Storage storage, boolean target) {
		double[] points = PointGeometry.getPortPoints(storage, target);
		// Without aisle points (null) the storage is never adjacent.
		return points != null && containsPoints(path, points);
	}
}
