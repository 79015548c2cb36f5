package com.miremex.graphics3d;

/**
 * Pixel helpers of the renderers.
 */
public class Utilities {
	/**
	 * The grey of the same luminance (0.3 R + 0.59 G + 0.11 B); the alpha byte is kept.
	 */
	public static int rgb2grayscale(int argb) {
		int r = (argb >> 16) & 0xFF;
		int g = (argb >> 8) & 0xFF;
		int b = argb & 0xFF;
		int gray = (int) (0.3 * r + 0.59 * g + 0.11 * b);
		return (argb & 0xFF000000) | (gray << 16) | (gray << 8) | gray;
	}
}
