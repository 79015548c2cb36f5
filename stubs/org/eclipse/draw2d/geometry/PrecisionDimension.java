// Stands in for draw2d's PrecisionDimension; written from the project's callers.
package org.eclipse.draw2d.geometry;

/**
 * A size that keeps double width and height; the int fields show them floored. A direct write to
 * width or height moves the double by the same amount at the next precise read.
 */
public class PrecisionDimension extends Dimension {
	private static final long serialVersionUID = 1L;

	private double pw, ph;
	private int sw, sh;

	public PrecisionDimension() {
	}

	public PrecisionDimension(double width, double height) {
		put(width, height);
	}

	private void sync() {
		if (width != sw) {
			pw += width - sw;
			sw = width;
		}
		if (height != sh) {
			ph += height - sh;
			sh = height;
		}
	}

	@Override
	protected Dimension put(double w, double h) {
		pw = w;
		ph = h;
		width = sw = Point.toInt(w);
		height = sh = Point.toInt(h);
		return this;
	}

	@Override
	public double preciseWidth() {
		sync();
		return pw;
	}

	@Override
	public double preciseHeight() {
		sync();
		return ph;
	}

	public PrecisionDimension setPreciseSize(double width, double height) {
		put(width, height);
		return this;
	}

	@Override
	public PrecisionDimension getCopy() {
		return new PrecisionDimension(preciseWidth(), preciseHeight());
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof PrecisionDimension d)
			return d.preciseWidth() == preciseWidth() && d.preciseHeight() == preciseHeight();
		return super.equals(o);
	}
}
