package com.miremex.ui;

/** Names callers use for {@link PointGeometry}'s comparisons within EPSILON. */
public class ibl {
	/** a equals b within EPSILON. */
	public static boolean d(double a, double b) {
		return PointGeometry.approxEquals(a, b);
	}

	/** a is greater than b by more than EPSILON. */
	public static boolean i(double a, double b) {
		return PointGeometry.isGreater(a, b);
	}

	/** a is greater than b or equal to it within EPSILON. */
	public static boolean h(double a, double b) {
		return PointGeometry.isGreaterOrEqual(a, b);
	}
}
