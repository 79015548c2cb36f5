/*
 * Holds an integer rectangle whose geometry queries all go through the overridable precise
 * getters, so a subclass with exact values reuses contains, isEmpty, equals, hashCode and toString
 * unchanged. setBounds takes the box around a point array and hands it to setPreciseBounds, which
 * rounds outward to whole numbers.
 */
package com.miremex.objectmodel.elements.geometry;

import java.io.Serializable;

/**
 * Rectangle with integer location and size (the counterpart of draw2d's Rectangle).
 */
public class GRectangle implements Serializable {
	private static final long serialVersionUID = 1L;

	public int x;
	public int y;
	public int width;
	public int height;

	public GRectangle() {
	}

	public GRectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public double preciseX() {
		return x;
	}

	public double preciseY() {
		return y;
	}

	public double preciseWidth() {
		return width;
	}

	public double preciseHeight() {
		return height;
	}

	public int bottom() {
		return y + height;
	}

	public int right() {
		return x + width;
	}

	public boolean isEmpty() {
		// A zero or negative width or height counts as empty.
		return preciseWidth() <= 0 || preciseHeight() <= 0;
	}

	/** Whether the point lies inside; the right and bottom edges are outside. */
	public boolean contains(double px, double py) {
		return px >= preciseX() && py >= preciseY() && px < preciseX() + preciseWidth() && py < preciseY() + preciseHeight();
	}

	/** Sets the rectangle to the bounds of the given coordinates (x0, y0, x1, y1, ...). */
	void setBounds(double[] xy, int count) {
		// With count 0 the loop never runs and the bounds become (0, 0, 0, 0); otherwise the first
		// point seeds all four extremes.
		double minX = 0, minY = 0, maxX = 0, maxY = 0;
		for (int i = 0; i < count; i++) {
			double px = xy[2 * i], py = xy[2 * i + 1];
			if (i == 0 || px < minX) minX = px;
			if (i == 0 || py < minY) minY = py;
			if (i == 0 || px > maxX) maxX = px;
			if (i == 0 || py > maxY) maxY = py;
		}
		// Example: points (1.5, 2) and (4, 0.5) give origin (1.5, 0.5) and size (2.5, 1.5), which
		// are stored as the integers (1, 0, 3, 2).
		setPreciseBounds(minX, minY, maxX - minX, maxY - minY);
	}

	void setPreciseBounds(double x, double y, double width, double height) {
		this.x = (int) Math.floor(x);
		this.y = (int) Math.floor(y);
		// The width comes from the rounded-up far edge rather than from the rounded size, so the
		// integer box always covers the exact one.
		this.width = (int) Math.ceil(x + width) - this.x;
		this.height = (int) Math.ceil(y + height) - this.y;
	}

	@Override
	public boolean equals(Object o) {
		// Compares the precise values, so a GRectangle and a GPrecisionRectangle with the same
		// bounds are equal.
		return o instanceof GRectangle r && r.preciseX() == preciseX() && r.preciseY() == preciseY()
				&& r.preciseWidth() == preciseWidth() && r.preciseHeight() == preciseHeight();
	}

	@Override
	public int hashCode() {
		// The weighted sum is truncated to int; equal rectangles give equal sums, so the hash
		// agrees with equals.
		return (int) (preciseX() * 31 + preciseY() * 17 + preciseWidth() * 7 + preciseHeight());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + preciseX() + ", " + preciseY() + ", " + preciseWidth() + ", " + preciseHeight() + ")";
	}
}
