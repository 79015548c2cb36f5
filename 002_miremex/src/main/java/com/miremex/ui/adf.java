package com.miremex.ui;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/** A name callers use for a hit test against a segment, see {@link PointGeometry#distanceToSegment}. */
public class adf {
	/** True when (x, y) lies within the tolerance of the segment from a to b. */
	public static boolean e(PrecisionPoint a, PrecisionPoint b, double x, double y, double tolerance) {
		return PointGeometry.distanceToSegment(a, b, new PrecisionPoint(x, y)) <= tolerance;
	}
}
