package com.miremex.engine;

/** Plain arithmetic of the engine. */
public final class Utilities {
	private Utilities() {
	}

	/** The length of the vector (dx, dy). */
	public static double getLength(double dx, double dy) {
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** The squared distance between (x1, y1) and (x2, y2). */
	public static double getDistanceSq(double x1, double y1, double x2, double y2) {
		double dx = x2 - x1, dy = y2 - y1;
		return dx * dx + dy * dy;
	}
}
