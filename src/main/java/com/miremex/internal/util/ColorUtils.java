/*
 * Converts the colour to HSB, scales and clamps saturation and brightness, and rebuilds it with
 * the original alpha.
 */
package com.miremex.internal.util;

import java.awt.Color;

/**
 * AWT colour helpers.
 */
public class ColorUtils {
	/**
	 * The colour with its saturation and brightness multiplied by the given factors (each result
	 * kept within 0..1); hue and alpha stay.
	 */
	public static Color adjust(Color color, double saturationFactor, double brightnessFactor) {
		float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		// For example, saturation 0.6 with factor 2 gives 1.2, clamped to 1, and a negative factor
		// gives 0.
		float s = (float) Math.min(1.0, Math.max(0.0, hsb[1] * saturationFactor));
		float b = (float) Math.min(1.0, Math.max(0.0, hsb[2] * brightnessFactor));
		// HSBtoRGB sets the top byte to 0xFF, so it is masked off and the colour's own alpha is
		// put back.
		int rgb = Color.HSBtoRGB(hsb[0], s, b) & 0xFFFFFF;
		return new Color((color.getAlpha() << 24) | rgb, true);
	}
}
