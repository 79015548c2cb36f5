/*
 * Pairs a color with a test against a threshold, so code holding several mappings can pick a color
 * for a value by calling matches and then getColor.
 */
package com.miremex.engine.analysis;

import java.awt.Color;
import java.io.Serializable;

/** A color for the values that compare with a threshold (value operator threshold). */
public class ColorMapping implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ColorMappingOperator operator;
	private final double threshold;
	private final Color color;

	public ColorMapping(ColorMappingOperator operator, double threshold, Color color) {
		this.operator = operator;
		this.threshold = threshold;
		this.color = color;
	}

	public boolean matches(double value) {
		// The comparison is strict: with threshold 10, 9.9 matches and 10 does not.
		return switch (operator) {
			case LESS -> value < threshold;
		};
	}

	public Color getColor() {
		return color;
	}
}
