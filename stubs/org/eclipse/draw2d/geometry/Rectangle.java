// Stands in for draw2d's Rectangle; written from the project's callers.
package org.eclipse.draw2d.geometry;

import java.io.Serializable;

/**
 * A rectangle with integer location and size. Every change goes through
 * {@link #put(double, double, double, double)}: here a fractional result is widened to the whole
 * pixels it touches; {@link PrecisionRectangle} keeps the doubles instead. Containment is half
 * open here (x <= px < x + width), as for pixels.
 */
public class Rectangle implements Cloneable, Serializable, Translatable {
	private static final long serialVersionUID = 1L;

	/** A shared scratch rectangle. */
	public static final Rectangle SINGLETON = new Rectangle();

	public int x, y, width, height;

	public Rectangle() {
	}

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rectangle(Rectangle r) {
		// Copies from r's precise values, so a fractional PrecisionRectangle becomes the whole
		// pixels it touches, unlike draw2d, whose copy constructor takes r's int x, y, width and
		// height as they stand.
		put(r.preciseX(), r.preciseY(), r.preciseWidth(), r.preciseHeight());
	}

	/** A copy of an SWT rectangle. */
	public Rectangle(org.eclipse.swt.graphics.Rectangle r) {
		this(r.x, r.y, r.width, r.height);
	}

	/** The smallest rectangle holding the pixels at both corners, given in any order. */
	public Rectangle(Point p1, Point p2) {
		this(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.abs(p1.x - p2.x) + 1, Math.abs(p1.y - p2.y) + 1);
	}

	protected Rectangle put(double px, double py, double pw, double ph) {
		x = Point.toInt(px);
		y = Point.toInt(py);
		width = (int) Math.ceil(px + pw - 1e-9) - x;
		height = (int) Math.ceil(py + ph - 1e-9) - y;
		return this;
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public int right() {
		return x + width;
	}

	public int bottom() {
		return y + height;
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

	private double preciseRight() {
		return preciseX() + preciseWidth();
	}

	private double preciseBottom() {
		return preciseY() + preciseHeight();
	}

	public Rectangle setBounds(int x, int y, int width, int height) {
		return put(x, y, width, height);
	}

	public Rectangle setBounds(Rectangle r) {
		return put(r.preciseX(), r.preciseY(), r.preciseWidth(), r.preciseHeight());
	}

	public Rectangle setX(int x) {
		return put(x, preciseY(), preciseWidth(), preciseHeight());
	}

	public Rectangle setY(int y) {
		return put(preciseX(), y, preciseWidth(), preciseHeight());
	}

	public Rectangle setWidth(int width) {
		return put(preciseX(), preciseY(), width, preciseHeight());
	}

	public Rectangle setHeight(int height) {
		return put(preciseX(), preciseY(), preciseWidth(), height);
	}

	public Rectangle setLocation(int x, int y) {
		return put(x, y, preciseWidth(), preciseHeight());
	}

	public Rectangle setLocation(Point p) {
		return put(p.preciseX(), p.preciseY(), preciseWidth(), preciseHeight());
	}

	public Rectangle setSize(int width, int height) {
		return put(preciseX(), preciseY(), width, height);
	}

	public Rectangle translate(int dx, int dy) {
		return translate((double) dx, (double) dy);
	}

	public Rectangle translate(double dx, double dy) {
		return put(preciseX() + dx, preciseY() + dy, preciseWidth(), preciseHeight());
	}

	public Rectangle translate(Point p) {
		return translate(p.preciseX(), p.preciseY());
	}

	public void performTranslate(int dx, int dy) {
		translate(dx, dy);
	}

	public Rectangle scale(double factor) {
		return put(preciseX() * factor, preciseY() * factor, preciseWidth() * factor, preciseHeight() * factor);
	}

	public void performScale(double factor) {
		scale(factor);
	}

	/** Grows by h on the left and right and by v on the top and bottom. */
	public Rectangle expand(int h, int v) {
		return expand((double) h, (double) v);
	}

	public Rectangle expand(double h, double v) {
		return put(preciseX() - h, preciseY() - v, preciseWidth() + 2 * h, preciseHeight() + 2 * v);
	}

	public Rectangle shrink(int h, int v) {
		return expand(-h, -v);
	}

	/** Swaps x with y and width with height. */
	public Rectangle transpose() {
		return put(preciseY(), preciseX(), preciseHeight(), preciseWidth());
	}

	public Rectangle union(int x, int y, int w, int h) {
		return union((double) x, y, w, h);
	}

	public Rectangle union(double px, double py, double pw, double ph) {
		double l = Math.min(preciseX(), px), t = Math.min(preciseY(), py);
		return put(l, t, Math.max(preciseRight(), px + pw) - l, Math.max(preciseBottom(), py + ph) - t);
	}

	public Rectangle union(Rectangle r) {
		return union(r.preciseX(), r.preciseY(), r.preciseWidth(), r.preciseHeight());
	}

	public Rectangle union(int px, int py) {
		return union((double) px, (double) py);
	}

	/** Grows to take in the pixel at (px, py); a precise rectangle ends exactly at the point. */
	public Rectangle union(double px, double py) {
		return union(px, py, 1, 1);
	}

	public Rectangle union(Point p) {
		return union(p.preciseX(), p.preciseY());
	}

	public boolean contains(double px, double py) {
		return px >= preciseX() && py >= preciseY() && px < preciseRight() && py < preciseBottom();
	}

	public boolean contains(int px, int py) {
		return contains((double) px, (double) py);
	}

	public boolean contains(Point p) {
		return contains(p.preciseX(), p.preciseY());
	}

	public boolean contains(Rectangle r) {
		return r.preciseX() >= preciseX() && r.preciseY() >= preciseY() && r.preciseRight() <= preciseRight()
				&& r.preciseBottom() <= preciseBottom();
	}

	/** True when the two overlap in an area, not only along an edge. */
	public boolean intersects(Rectangle r) {
		return Math.max(preciseX(), r.preciseX()) < Math.min(preciseRight(), r.preciseRight())
				&& Math.max(preciseY(), r.preciseY()) < Math.min(preciseBottom(), r.preciseBottom());
	}

	/** Keeps only the overlap with r; no overlap leaves an empty rectangle. */
	public Rectangle intersect(Rectangle r) {
		double l = Math.max(preciseX(), r.preciseX()), t = Math.max(preciseY(), r.preciseY());
		double w = Math.min(preciseRight(), r.preciseRight()) - l, h = Math.min(preciseBottom(), r.preciseBottom()) - t;
		return w < 0 || h < 0 ? put(0, 0, 0, 0) : put(l, t, w, h);
	}

	public boolean isEmpty() {
		return preciseWidth() <= 0 || preciseHeight() <= 0;
	}

	public Rectangle getCopy() {
		return new Rectangle(x, y, width, height);
	}

	public Rectangle getExpanded(int h, int v) {
		return getCopy().expand(h, v);
	}

	public Rectangle getExpanded(double h, double v) {
		return getCopy().expand(h, v);
	}

	public Rectangle getTranslated(Point p) {
		return getCopy().translate(p);
	}

	/** A copy whose width and height change by dw and dh. */
	public Rectangle getResized(int dw, int dh) {
		Rectangle r = getCopy();
		return r.put(r.preciseX(), r.preciseY(), r.preciseWidth() + dw, r.preciseHeight() + dh);
	}

	public Rectangle getCropped(Insets i) {
		Rectangle r = getCopy();
		return r.put(r.preciseX() + i.left, r.preciseY() + i.top, r.preciseWidth() - i.left - i.right,
				r.preciseHeight() - i.top - i.bottom);
	}

	/** A point of the same kind as this rectangle's values. */
	protected Point point(double px, double py) {
		return new Point(px, py);
	}

	public Point getTopLeft() {
		return point(preciseX(), preciseY());
	}

	public Point getCenter() {
		return point(preciseX() + preciseWidth() / 2, preciseY() + preciseHeight() / 2);
	}

	public Point getLeft() {
		return point(preciseX(), preciseY() + preciseHeight() / 2);
	}

	public Point getRight() {
		return point(preciseRight(), preciseY() + preciseHeight() / 2);
	}

	public Point getTop() {
		return point(preciseX() + preciseWidth() / 2, preciseY());
	}

	public Point getBottom() {
		return point(preciseX() + preciseWidth() / 2, preciseBottom());
	}

	public Dimension getSize() {
		return new Dimension(width, height);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Rectangle r && r.x == x && r.y == y && r.width == width && r.height == height;
	}

	@Override
	public int hashCode() {
		return ((x * 31 + y) * 31 + width) * 31 + height;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + preciseX() + ", " + preciseY() + ", " + preciseWidth() + ", "
				+ preciseHeight() + ")";
	}
}
