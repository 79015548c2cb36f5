package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/** Names the robot figure uses for {@link PointGeometry}'s constants and methods. */
public class jab {
	/** The origin, see {@link PointGeometry#ORIGIN}. */
	public static final PrecisionPoint h = PointGeometry.ORIGIN;
	/** The x axis, see {@link PointGeometry#BASE_DIRECTION}. */
	public static final Vector k = PointGeometry.BASE_DIRECTION;
	/** Dash pattern of the reach circle (the one the crane's reach circle uses). */
	public static final int[] l = { 1, 2 };

	/** Sets p to the element's position, see {@link PointGeometry#getLocation}. */
	public static PrecisionPoint e(OMAbstractModelElement el, PrecisionPoint p) {
		return PointGeometry.getLocation(el, p);
	}

	/** Angle from v1 to v2 in [0, 360), see {@link PointGeometry#getAngle}. */
	public static double e(Vector v1, Vector v2) {
		return PointGeometry.getAngle(v1, v2);
	}

	/** The angle normalized to [0, 360], see {@link PointGeometry#normalizeAngle}. */
	public static double h(double angle) {
		return PointGeometry.normalizeAngle(angle);
	}
}
