// Stands in for draw2d's Dimension; written from the project's callers.
package org.eclipse.draw2d.geometry;

import java.io.Serializable;

/**
 * A size with integer width and height. Changes go through {@link #put(double, double)}, which
 * floors here and keeps the doubles in {@link PrecisionDimension}.
 */
public class Dimension implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	public int width;
	public int height;

	public Dimension() {
	}

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Floors with the 1e-9 bias of Point.toInt, whereas draw2d's scale floors without it, so a
	 * product just below an integer comes out one higher here than in draw2d.
	 */
	protected Dimension put(double w, double h) {
		width = Point.toInt(w);
		height = Point.toInt(h);
		return this;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public double preciseWidth() {
		return width;
	}

	public double preciseHeight() {
		return height;
	}

	public Dimension setWidth(int width) {
		return put(width, preciseHeight());
	}

	public Dimension setHeight(int height) {
		return put(preciseWidth(), height);
	}

	public Dimension setSize(int width, int height) {
		return put(width, height);
	}

	public Dimension setSize(Dimension d) {
		return put(d.preciseWidth(), d.preciseHeight());
	}

	public Dimension expand(int w, int h) {
		return put(preciseWidth() + w, preciseHeight() + h);
	}

	public Dimension shrink(double w, double h) {
		return put(preciseWidth() - w, preciseHeight() - h);
	}

	public Dimension negate() {
		return put(-preciseWidth(), -preciseHeight());
	}

	public Dimension scale(double factor) {
		return put(preciseWidth() * factor, preciseHeight() * factor);
	}

	public Dimension getCopy() {
		return new Dimension(width, height);
	}

	public Dimension getNegated() {
		return getCopy().negate();
	}

	public Dimension getScaled(double factor) {
		return getCopy().scale(factor);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Dimension d && d.width == width && d.height == height;
	}

	@Override
	public int hashCode() {
		return width * 31 + height;
	}

	@Override
	public String toString() {
		return "Dimension(" + preciseWidth() + ", " + preciseHeight() + ")";
	}
}
