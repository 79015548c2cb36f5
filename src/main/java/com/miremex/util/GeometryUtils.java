/*
 * Plane geometry helpers on precise draw2d and model points: rotation about the origin, shifting
 * by an element's position, a tolerant greater-than test, and distances.
 */
package com.miremex.util;

import org.eclipse.draw2d.geometry.PrecisionPoint;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * Plane geometry helpers.
 */
public class GeometryUtils {
	/** Tolerance of {@link #isGreater}. */
	private static final double EPSILON = 1e-9;

	/** Rotates the point about the origin by the angle (radians). */
	public static void rotate(PrecisionPoint p, double angle) {
		// Applies the rotation matrix; (1, 0) turned by pi/2 gives about (0, 1), which in draw2d's
		// y-down coordinates looks clockwise on screen.
		double cos = Math.cos(angle), sin = Math.sin(angle);
		double x = p.preciseX(), y = p.preciseY();
		p.setPreciseLocation(x * cos - y * sin, x * sin + y * cos);
	}

	/** Moves the point by the element's position. */
	public static void translate(PrecisionPoint p, AbstractGraphicalElement element) {
		translate(p, element, 1.0);
	}

	/** Moves the point by the element's position times the factor (-1 moves back). */
	public static void translate(PrecisionPoint p, AbstractGraphicalElement element, double factor) {
		// With factor -1 this undoes a previous translate by the same element, which turns
		// element-local points into absolute ones and back.
		p.setPreciseLocation(p.preciseX() + element.getX() * factor, p.preciseY() + element.getY() * factor);
	}

	/** True if a exceeds b by more than the tolerance. */
	public static boolean isGreater(double a, double b) {
		// Differences of 1e-9 or less count as equal, so 1.0000000001 is not greater than 1.0.
		return a - b > EPSILON;
	}

	public static double getDistance(double x1, double y1, double x2, double y2) {
		// Math.hypot avoids overflow and underflow in the intermediate squares.
		return Math.hypot(x2 - x1, y2 - y1);
	}

	public static double getDistance(GPrecisionPoint a, GPrecisionPoint b) {
		return getDistance(a.preciseX(), a.preciseY(), b.preciseX(), b.preciseY());
	}

	/** The length of the vector (dx, dy). */
	public static double getLength(double dx, double dy) {
		return Math.hypot(dx, dy);
	}
}
