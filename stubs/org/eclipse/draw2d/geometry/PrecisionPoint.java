// Stands in for draw2d's PrecisionPoint; written from the project's callers.
package org.eclipse.draw2d.geometry;

/**
 * A point that keeps double coordinates; the public int fields show them floored. Callers may
 * still write x or y directly: the next precise read moves the double by the same amount.
 */
public class PrecisionPoint extends Point {
	private static final long serialVersionUID = 1L;

	private double px, py;
	/** The ints last derived from px, py; a difference means x or y was written directly. */
	private int sx, sy;

	public PrecisionPoint() {
	}

	public PrecisionPoint(int x, int y) {
		put(x, y);
	}

	public PrecisionPoint(double x, double y) {
		put(x, y);
	}

	public PrecisionPoint(Point p) {
		put(p.preciseX(), p.preciseY());
	}

	private void sync() {
		if (x != sx) {
			px += x - sx;
			sx = x;
		}
		if (y != sy) {
			py += y - sy;
			sy = y;
		}
	}

	@Override
	protected Point put(double x, double y) {
		px = x;
		py = y;
		this.x = sx = toInt(x);
		this.y = sy = toInt(y);
		return this;
	}

	@Override
	public double preciseX() {
		sync();
		return px;
	}

	@Override
	public double preciseY() {
		sync();
		return py;
	}

	public PrecisionPoint setPreciseX(double x) {
		put(x, preciseY());
		return this;
	}

	public PrecisionPoint setPreciseY(double y) {
		put(preciseX(), y);
		return this;
	}

	public PrecisionPoint setPreciseLocation(double x, double y) {
		put(x, y);
		return this;
	}

	public PrecisionPoint setPreciseLocation(PrecisionPoint p) {
		return setPreciseLocation(p.preciseX(), p.preciseY());
	}

	@Override
	public PrecisionPoint getCopy() {
		return new PrecisionPoint(preciseX(), preciseY());
	}

	@Override
	public PrecisionDimension getDifference(Point p) {
		return new PrecisionDimension(preciseX() - p.preciseX(), preciseY() - p.preciseY());
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof PrecisionPoint p)
			return p.preciseX() == preciseX() && p.preciseY() == preciseY();
		return super.equals(o);
	}
}
