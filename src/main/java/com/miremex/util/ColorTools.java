/*
 * Converts between SWT, AWT and integer ARGB colours, and picks chart colours from a fixed cycle
 * of ARGB values: either the entry after a given one, or the first entry that the existing
 * coloured items do not use yet.
 */
package com.miremex.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;

/**
 * Colour helpers: SWT colours, ARGB integers and the predefined colours of chart data.
 */
public class ColorTools {
	/**
	 * Colours (ARGB) given in turn to the data of a chart.
	 */
	private static final int[] PREDEFINED_COLORS = { 0xFF1E90FF, 0xFFFF8C00, 0xFF32CD32, 0xFFDC143C, 0xFF9370DB,
			0xFF8B4513, 0xFFFF69B4, 0xFF808080, 0xFF808000, 0xFF00CED1 };

	/**
	 * A new colour (each call makes its own instance) on the default device.
	 */
	public static Color createColor(RGB rgb) {
		return new Color(rgb);
	}

	/**
	 * The AWT colour as 0xAARRGGBB.
	 */
	public static int getIntegerArgb(java.awt.Color color) {
		return color.getRGB();
	}

	/**
	 * The predefined colour that follows the given one; the first one when the given colour is
	 * not predefined (e.g. -1 for none yet).
	 */
	public static int getPredefinedColor(int previous) {
		// Linear search; the modulo wraps the last entry back to index 0, so asking after the
		// tenth colour gives the first again.
		for (int i = 0; i < PREDEFINED_COLORS.length; i++) {
			if (PREDEFINED_COLORS[i] == previous) {
				return PREDEFINED_COLORS[(i + 1) % PREDEFINED_COLORS.length];
			}
		}
		return PREDEFINED_COLORS[0];
	}

	/**
	 * The first predefined colour that no given coloured item uses yet; when all are used, the
	 * colours repeat by the number of items.
	 */
	public static int getColor(Collection<?> items) {
		Set<Integer> used = new HashSet<>();
		for (Object item : items) {
			// Items that are not coloured expressions add no colour but still count in
			// items.size() below.
			if (item instanceof ColoredExpression expression) {
				used.add(expression.getColor());
			}
		}
		for (int color : PREDEFINED_COLORS) {
			if (!used.contains(color)) {
				return color;
			}
		}
		// Reached only when every predefined colour is taken; for example, 12 items give index 12
		// % 10 = 2.
		return PREDEFINED_COLORS[items.size() % PREDEFINED_COLORS.length];
	}
}
