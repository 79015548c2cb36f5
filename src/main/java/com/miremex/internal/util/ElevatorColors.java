/*
 * Derives the door colour from the platform colour.
 */
package com.miremex.internal.util;

/**
 * Colour helper of the elevator figure.
 */
public class ElevatorColors {
	/**
	 * The colour (opaque ARGB) of an elevator's doors on a platform of the colour (r, g, b): the
	 * platform colour darkened to 70 %, so the doors stand out.
	 */
	public static int doorsColor(int r, int g, int b) {
		// Each channel is scaled and truncated, so r = 200 gives 140 and r = 255 gives 178; alpha
		// is always 0xFF.
		return 0xFF000000 | ((int) (r * 0.7) << 16) | ((int) (g * 0.7) << 8) | (int) (b * 0.7);
	}
}
