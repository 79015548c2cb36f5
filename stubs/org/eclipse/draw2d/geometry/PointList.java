// Stands in for draw2d's PointList; written from the project's callers.
package org.eclipse.draw2d.geometry;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An ordered list of integer points, kept as x0, y0, x1, y1, ... The derived operations (bounds,
 * midpoint, containment, intersection) read the points through {@link #size()} and
 * {@link #getPoint(Point, int)} only, so subclasses that keep their points elsewhere get them too.
 */
public class PointList implements Serializable, Translatable {
	private static final long serialVersionUID = 1L;

	private int[] points;
	private int size;

	public PointList() {
		this(0);
	}

	public PointList(int capacity) {
		points = new int[capacity * 2];
	}

	/** A list of the coordinate pairs in the array, which is copied. */
	public PointList(int[] points) {
		// draw2d's PointList(int[]) keeps the caller's array itself, so later writes to that array
		// show in the list there, but not in this stub.
		this.points = points.clone();
		size = points.length / 2;
	}

	private void check(int index, int limit) {
		if (index < 0 || index >= limit)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
	}

	private void ensureCapacity(int n) {
		if (points.length < n * 2)
			points = Arrays.copyOf(points, Math.max(n * 2, points.length * 2));
	}

	public int size() {
		return size;
	}

	public void addPoint(int x, int y) {
		ensureCapacity(size + 1);
		points[size * 2] = x;
		points[size * 2 + 1] = y;
		size++;
	}

	public void addPoint(Point p) {
		addPoint(p.x, p.y);
	}

	public void addAll(PointList list) {
		Point p = new PrecisionPoint();
		for (int i = 0; i < list.size(); i++)
			addPoint(list.getPoint(p, i));
	}

	public void insertPoint(Point p, int index) {
		check(index, size + 1);
		ensureCapacity(size + 1);
		System.arraycopy(points, index * 2, points, index * 2 + 2, (size - index) * 2);
		points[index * 2] = p.x;
		points[index * 2 + 1] = p.y;
		size++;
	}

	public void setPoint(Point p, int index) {
		check(index, size);
		points[index * 2] = p.x;
		points[index * 2 + 1] = p.y;
	}

	public Point removePoint(int index) {
		check(index, size);
		Point removed = new Point(points[index * 2], points[index * 2 + 1]);
		System.arraycopy(points, index * 2 + 2, points, index * 2, (size - index - 1) * 2);
		size--;
		return removed;
	}

	public void removeAllPoints() {
		size = 0;
	}

	/** Cuts the list to n points, or pads it with points at (0, 0). */
	public void setSize(int n) {
		ensureCapacity(n);
		if (n > size)
			Arrays.fill(points, size * 2, n * 2, 0);
		size = n;
	}

	/** Writes point index into p and returns p. */
	public Point getPoint(Point p, int index) {
		check(index, size);
		return p.setLocation(points[index * 2], points[index * 2 + 1]);
	}

	public Point getPoint(int index) {
		return getPoint(new Point(), index);
	}

	public Point getFirstPoint() {
		return getPoint(0);
	}

	public Point getLastPoint() {
		return getPoint(size() - 1);
	}

	/** The middle point; with an even count, the point halfway between the two middle ones. */
	public Point getMidpoint() {
		int n = size();
		if (n % 2 == 1)
			return getPoint(n / 2);
		Point a = getPoint(n / 2 - 1), b = getPoint(n / 2);
		return a.setLocation(new PrecisionPoint((a.preciseX() + b.preciseX()) / 2, (a.preciseY() + b.preciseY()) / 2));
	}

	/** The smallest rectangle holding every point; empty for an empty list. */
	public Rectangle getBounds() {
		if (size() == 0)
			return new Rectangle();
		Point p = new PrecisionPoint();
		Rectangle r = new Rectangle(getPoint(p, 0), p);
		for (int i = 1; i < size(); i++)
			r.union(getPoint(p, i));
		return r;
	}

	public PointList getCopy() {
		return new PointList(toIntArray());
	}

	public int[] toIntArray() {
		return Arrays.copyOf(points, size * 2);
	}

	public void translate(int dx, int dy) {
		for (int i = 0; i < size * 2; i += 2) {
			points[i] += dx;
			points[i + 1] += dy;
		}
	}

	public void translate(Point p) {
		translate(p.x, p.y);
	}

	public void performTranslate(int dx, int dy) {
		translate(dx, dy);
	}

	/** Scales every coordinate, rounding down. */
	public void performScale(double factor) {
		for (int i = 0; i < size * 2; i++)
			points[i] = (int) Math.floor(points[i] * factor);
	}

	public void reverse() {
		for (int lo = 0, hi = size - 1; lo < hi; lo++, hi--) {
			int x = points[lo * 2], y = points[lo * 2 + 1];
			points[lo * 2] = points[hi * 2];
			points[lo * 2 + 1] = points[hi * 2 + 1];
			points[hi * 2] = x;
			points[hi * 2 + 1] = y;
		}
	}

	/** Swaps x and y of every point. */
	public void transpose() {
		for (int i = 0; i < size * 2; i += 2) {
			int t = points[i];
			points[i] = points[i + 1];
			points[i + 1] = t;
		}
	}

	/** True when a point lies in r or a segment crosses r. */
	public boolean intersects(Rectangle r) {
		if (r.isEmpty())
			return false;
		Point p = new PrecisionPoint(), q = new PrecisionPoint();
		for (int i = 0; i < size(); i++)
			if (r.contains(getPoint(p, i)))
				return true;
		double l = r.preciseX(), t = r.preciseY(), rr = l + r.preciseWidth(), b = t + r.preciseHeight();
		for (int i = 1; i < size(); i++) {
			getPoint(p, i - 1);
			getPoint(q, i);
			if (Geometry.segmentsIntersect(l, t, rr, b, p.preciseX(), p.preciseY(), q.preciseX(), q.preciseY())
					|| Geometry.segmentsIntersect(rr, t, l, b, p.preciseX(), p.preciseY(), q.preciseX(), q.preciseY()))
				return true;
		}
		return false;
	}

	/** True when (x, y) lies inside the closed polygon of these points or on its outline. */
	public boolean polygonContainsPoint(int x, int y) {
		return Geometry.polygonContainsPoint(this, x, y);
	}

	/** True when (x, y) lies within tolerance of a segment of this polyline. */
	public boolean polylineContainsPoint(int x, int y, int tolerance) {
		return Geometry.polylineContainsPoint(this, x, y, tolerance);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("PointList[");
		Point p = new PrecisionPoint();
		for (int i = 0; i < size(); i++)
			sb.append(i == 0 ? "(" : ", (").append(getPoint(p, i).preciseX()).append(", ").append(p.preciseY()).append(')');
		return sb.append(']').toString();
	}
}
