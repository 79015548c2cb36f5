package com.miremex.ui;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/** A name callers use for {@link PointGeometry}'s rotation by sine and cosine. */
public class bfk {
	public static void d(PrecisionPoint p, double sinA, double cosA) {
		PointGeometry.rotatePoint(p, sinA, cosA);
	}
}
