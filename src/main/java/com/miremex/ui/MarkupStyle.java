/*
 * Holds an immutable color and width for converted CAD markup, stored unchecked; the color is an
 * Integer so that it can be null.
 */
package com.miremex.ui;

/** How the markup made from a CAD drawing looks. */
public class MarkupStyle {
	private final Integer color;
	private final double width;

	/** color: ARGB, or null for the markup's own default; width: 0 for the markup's own default. */
	public MarkupStyle(Integer color, double width) {
		this.color = color;
		this.width = width;
	}

	public Integer getColor() {
		return color;
	}

	public double getWidth() {
		return width;
	}
}
