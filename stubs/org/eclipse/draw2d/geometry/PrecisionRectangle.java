// Stands in for draw2d's PrecisionRectangle; written from the project's callers.
package org.eclipse.draw2d.geometry;

/**
 * A rectangle that keeps double location and size; the int fields show each value floored. A
 * direct write to x, y, width or height moves the double by the same amount at the next precise
 * read. Containment includes the right and bottom edges, and a union with a point ends exactly at
 * the point.
 */
public class PrecisionRectangle extends Rectangle {
	private static final long serialVersionUID = 1L;

	private double px, py, pw, ph;
	private int sx, sy, sw, sh;

	public PrecisionRectangle() {
	}

	public PrecisionRectangle(double x, double y, double width, double height) {
		put(x, y, width, height);
	}

	public PrecisionRectangle(Rectangle r) {
		put(r.preciseX(), r.preciseY(), r.preciseWidth(), r.preciseHeight());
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
	protected Rectangle put(double x, double y, double w, double h) {
		px = x;
		py = y;
		pw = w;
		ph = h;
		this.x = sx = Point.toInt(x);
		this.y = sy = Point.toInt(y);
		width = sw = Point.toInt(w);
		height = sh = Point.toInt(h);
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

	public PrecisionRectangle setPreciseBounds(double x, double y, double width, double height) {
		put(x, y, width, height);
		return this;
	}

	public PrecisionRectangle setPreciseX(double x) {
		return setPreciseBounds(x, preciseY(), preciseWidth(), preciseHeight());
	}

	public PrecisionRectangle setPreciseY(double y) {
		return setPreciseBounds(preciseX(), y, preciseWidth(), preciseHeight());
	}

	public PrecisionRectangle setPreciseWidth(double width) {
		return setPreciseBounds(preciseX(), preciseY(), width, preciseHeight());
	}

	public PrecisionRectangle setPreciseHeight(double height) {
		return setPreciseBounds(preciseX(), preciseY(), preciseWidth(), height);
	}

	public PrecisionRectangle setPreciseLocation(double x, double y) {
		return setPreciseBounds(x, y, preciseWidth(), preciseHeight());
	}

	public PrecisionRectangle setPreciseLocation(PrecisionPoint p) {
		return setPreciseLocation(p.preciseX(), p.preciseY());
	}

	public PrecisionRectangle setPreciseSize(double width, double height) {
		return setPreciseBounds(preciseX(), preciseY(), width, height);
	}

	@Override
	public Rectangle union(double x, double y) {
		return union(x, y, 0, 0);
	}

	@Override
	public boolean contains(double x, double y) {
		return x >= preciseX() && y >= preciseY() && x <= preciseX() + preciseWidth() && y <= preciseY() + preciseHeight();
	}

	@Override
	protected Point point(double x, double y) {
		return new PrecisionPoint(x, y);
	}

	@Override
	public PrecisionDimension getSize() {
		return new PrecisionDimension(preciseWidth(), preciseHeight());
	}

	@Override
	public PrecisionRectangle getCopy() {
		return getPreciseCopy();
	}

	public PrecisionRectangle getPreciseCopy() {
		return new PrecisionRectangle(preciseX(), preciseY(), preciseWidth(), preciseHeight());
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof PrecisionRectangle r)
			return r.preciseX() == preciseX() && r.preciseY() == preciseY() && r.preciseWidth() == preciseWidth()
					&& r.preciseHeight() == preciseHeight();
		return super.equals(o);
	}
}
