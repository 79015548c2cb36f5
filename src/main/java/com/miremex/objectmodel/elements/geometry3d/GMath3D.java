/*
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
package com.miremex.objectmodel.elements.geometry3d;

/**
 * Numeric helpers of the object model's geometry.
 */
public final class GMath3D {
	private GMath3D() {
	}

	/**
	 * Rounds down to a whole number; the tiny bias lets float error such as 2.9999999999 give 3.
	 */
	public static int doubleToInteger(double d) {
		return (int) Math.floor(d + 1e-9);
	}
}
