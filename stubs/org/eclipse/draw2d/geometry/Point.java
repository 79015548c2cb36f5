// Stands in for draw2d's Point; written from the project's callers.
package org.eclipse.draw2d.geometry;

import java.io.Serializable;

/**
 * A point with integer coordinates. Every change goes through {@link #put(double, double)}, which
 * floors here and keeps the doubles in {@link PrecisionPoint}, so the derived operations keep
 * precision in the subclass.
 */
public class Point implements Cloneable, Serializable, Translatable {
	private static final long serialVersionUID = 1L;

	/** A shared scratch point. */
	public static final Point SINGLETON = new Point();

	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Point(double x, double y) {
		// Floors here, so -1.5 gives -2, while draw2d's Point(double, double) casts to int, which
		// cuts toward zero and gives -1.
		put(x, y);
	}

	public Point(Point p) {
		this(p.x, p.y);
	}

	public Point(org.eclipse.swt.graphics.Point p) {
		this(p.x, p.y);
	}

	/** Floors with a tiny bias, so that 2.9999999999 gives 3. */
	static int toInt(double d) {
		return (int) Math.floor(d + 1e-9);
	}

	/** Sets both coordinates; the one place where values enter. */
	protected Point put(double px, double py) {
		x = toInt(px);
		y = toInt(py);
		return this;
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public double preciseX() {
		return x;
	}

	public double preciseY() {
		return y;
	}

	public Point setX(int x) {
		return put(x, preciseY());
	}

	public Point setY(int y) {
		return put(preciseX(), y);
	}

	public Point setLocation(int x, int y) {
		return put(x, y);
	}

	public Point setLocation(Point p) {
		return put(p.preciseX(), p.preciseY());
	}

	public Point translate(int dx, int dy) {
		return put(preciseX() + dx, preciseY() + dy);
	}

	public Point translate(double dx, double dy) {
		return put(preciseX() + dx, preciseY() + dy);
	}

	public Point translate(Point p) {
		return translate(p.preciseX(), p.preciseY());
	}

	public Point translate(Dimension d) {
		return translate(d.preciseWidth(), d.preciseHeight());
	}

	public Point negate() {
		return put(-preciseX(), -preciseY());
	}

	public Point scale(double factor) {
		return scale(factor, factor);
	}

	public Point scale(double xFactor, double yFactor) {
		// The bias in toInt rounds up a product just below an integer, where draw2d's scale floors
		// it: 10 scaled by 0.29999999999 gives 3 here but 2 in draw2d.
		return put(preciseX() * xFactor, preciseY() * yFactor);
	}

	public void performScale(double factor) {
		scale(factor);
	}

	public void performTranslate(int dx, int dy) {
		translate(dx, dy);
	}

	public Point getCopy() {
		return new Point(x, y);
	}

	public Point getScaled(double factor) {
		return getCopy().scale(factor);
	}

	public Point getTranslated(int dx, int dy) {
		return getCopy().translate(dx, dy);
	}

	public Point getTranslated(double dx, double dy) {
		return getCopy().translate(dx, dy);
	}

	public Point getTranslated(Point p) {
		return getCopy().translate(p);
	}

	public Point getTranslated(Dimension d) {
		return getCopy().translate(d);
	}

	/** This point less p, as a size. */
	public Dimension getDifference(Point p) {
		return new Dimension(x - p.x, y - p.y);
	}

	public double getDistance(Point p) {
		double dx = p.preciseX() - preciseX(), dy = p.preciseY() - preciseY();
		return Math.sqrt(dx * dx + dy * dy);
	}

	public org.eclipse.swt.graphics.Point getSWTPoint() {
		return new org.eclipse.swt.graphics.Point(x, y);
	}

	public static Point min(Point p1, Point p2) {
		return new Point(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Point p && p.x == x && p.y == y;
	}

	@Override
	public int hashCode() {
		return toInt(preciseX()) * 31 + toInt(preciseY());
	}

	@Override
	public String toString() {
		return "Point(" + preciseX() + ", " + preciseY() + ")";
	}
}
