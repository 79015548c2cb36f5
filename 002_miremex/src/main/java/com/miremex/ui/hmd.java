package com.miremex.ui;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/** A name callers use for {@link PointGeometry}'s rotation by an angle in degrees. */
public class hmd {
	public static void d(PrecisionPoint p, float angleDegrees) {
		PointGeometry.rotatePoint(p, angleDegrees);
	}
}
