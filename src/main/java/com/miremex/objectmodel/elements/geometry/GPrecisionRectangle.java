/*
 * Stores the exact bounds and lets GRectangle derive the covering integer fields from them.
 * Because the precise getters are overridden, GRectangle's contains, isEmpty, equals and hashCode
 * work on the exact values.
 */
package com.miremex.objectmodel.elements.geometry;

/**
 * Rectangle with double location and size (the counterpart of draw2d's PrecisionRectangle). The
 * inherited integer fields hold the smallest integer rectangle that covers it.
 */
public class GPrecisionRectangle extends GRectangle {
	private static final long serialVersionUID = 1L;

	private double preciseX;
	private double preciseY;
	private double preciseWidth;
	private double preciseHeight;

	public GPrecisionRectangle() {
	}

	public GPrecisionRectangle(double x, double y, double width, double height) {
		setPreciseBounds(x, y, width, height);
	}

	@Override
	public double preciseX() {
		return preciseX;
	}

	@Override
	public double preciseY() {
		return preciseY;
	}

	@Override
	public double preciseWidth() {
		return preciseWidth;
	}

	@Override
	public double preciseHeight() {
		return preciseHeight;
	}

	@Override
	public void setPreciseBounds(double x, double y, double width, double height) {
		preciseX = x;
		preciseY = y;
		preciseWidth = width;
		preciseHeight = height;
		// Example: bounds (0.5, 0.5, 1, 1) give integer x 0, y 0, width 2 and height 2. Writing
		// the public int fields directly leaves the exact values unchanged.
		super.setPreciseBounds(x, y, width, height);
	}
}
