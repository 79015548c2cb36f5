/*
 * Stores its own point objects and builds every new one through newPoint, copyOf and newList,
 * which subclasses override to use their own point kind. Points are written through setLocation
 * and copyInto: a point with setters (OMPoint2D) is set directly, any other point is treated as a
 * GPoint. Geometry queries read coordinates as doubles through x(i) and y(i).
 */
package com.miremex.objectmodel.elements.geometry;

import com.miremex.objectmodel.elements.geometry3d.GMath3D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * List of points of the object model (the counterpart of draw2d's PointList). It holds point
 * objects: get(int) gives the list's own point, while getPoint, getFirstPoint, getLastPoint and
 * getMidpoint give copies. This class keeps whole coordinates (GPoint); GPrecisionPointList keeps
 * doubles and GPointList3D a height too.
 */
public class GPointList<T extends OMPoint> implements OMPointList<T>, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Adding always stores copies, so a caller's point never enters the list. get(int) and
	 * iterator hand out the stored objects themselves, so changes made through them change the
	 * list.
	 */
	protected final ArrayList<T> points = new ArrayList<>();

	public GPointList() {
	}

	/** @param xy consecutive pairs of coordinates */
	public GPointList(int[] xy) {
		// Reads pairs; an odd trailing value is ignored, so {1, 2, 3} gives one point (1, 2).
		for (int i = 0; i + 1 < xy.length; i += 2) {
			addPoint(xy[i], xy[i + 1]);
		}
	}

	/** A new point of this list's kind. */
	@SuppressWarnings("unchecked")
	protected T newPoint(double x, double y) {
		// The cast is unchecked, so a list whose T is not a supertype of GPoint has to override
		// this method, or the mismatch surfaces where the point is used.
		return (T) new GPoint(GMath3D.doubleToInteger(x), GMath3D.doubleToInteger(y));
	}

	/** A new point of this list's kind at the location of p. */
	protected T copyOf(OMPoint p) {
		return newPoint(p.preciseX(), p.preciseY());
	}

	/** An empty list of this list's kind. */
	protected GPointList<T> newList() {
		return new GPointList<>();
	}

	/** Writes a location into a point: the height of a 3D point is left as it is. */
	protected static void setLocation(OMPoint target, double x, double y) {
		// Any point that is neither an OMPoint2D nor a GPoint throws ClassCastException here.
		if (target instanceof OMPoint2D p) {
			p.setX(x);
			p.setY(y);
		} else {
			((GPoint) target).setPreciseLocation(x, y);
		}
	}

	/** Writes the location of source into target, and its height when both are 3D. */
	protected static void copyInto(OMPoint target, OMPoint source) {
		setLocation(target, source.preciseX(), source.preciseY());
		// The height is copied only when both points are 3D; otherwise the target keeps its own z.
		if (target instanceof OMPoint3D t && source instanceof OMPoint3D s) {
			t.setZ(s.getZ());
		}
	}

	protected double x(int i) {
		return points.get(i).preciseX();
	}

	protected double y(int i) {
		return points.get(i).preciseY();
	}

	public void addAll(GPointList<?> list) {
		for (OMPoint p : list.points) {
			// Converts through this list's copyOf, so points of another kind become this list's
			// kind; in this class only x and y carry over.
			points.add(copyOf(p));
		}
	}

	public void addPoint(OMPoint point) {
		points.add(copyOf(point));
	}

	public void addPoint(int x, int y) {
		points.add(newPoint(x, y));
	}

	/** {minX, minY, maxX, maxY}; all 0 for an empty list. */
	protected double[] extent() {
		double[] e = new double[4];
		for (int i = 0; i < points.size(); i++) {
			double px = x(i), py = y(i);
			// The i == 0 test seeds all four bounds from the first point, so no sentinel values
			// are needed.
			if (i == 0 || px < e[0]) e[0] = px;
			if (i == 0 || py < e[1]) e[1] = py;
			if (i == 0 || px > e[2]) e[2] = px;
			if (i == 0 || py > e[3]) e[3] = py;
		}
		return e;
	}

	public GRectangle getBounds() {
		double[] e = extent();
		int x = GMath3D.doubleToInteger(e[0]), y = GMath3D.doubleToInteger(e[1]);
		// Right and bottom edges are the rounded-up maxima, so fractional points stay inside;
		// maxima 3.2 and 4 give edges at 4 and 4.
		return new GRectangle(x, y, (int) Math.ceil(e[2]) - x, (int) Math.ceil(e[3]) - y);
	}

	@Override
	public GPointList<T> getCopy() {
		// newList keeps the subclass's kind, and copying each point means that editing the copy
		// never moves this list's points.
		GPointList<T> copy = newList();
		for (T p : points) {
			copy.points.add(copyOf(p));
		}
		return copy;
	}

	public T getFirstPoint() {
		// Like getLastPoint and getPoint, this throws IndexOutOfBoundsException on an empty list
		// or a bad index.
		return copyOf(points.get(0));
	}

	public GPoint getLastPoint() {
		return (GPoint) copyOf(points.get(points.size() - 1));
	}

	/** The middle point; for an even size, the mean of the two middle points. */
	public GPoint getMidpoint() {
		int n = points.size();
		if (n % 2 == 0) {
			// For n = 4 it averages points 1 and 2: points (0,0), (2,2), (4,6) and (8,8) give (3,
			// 4). For n = 3 it copies point 1. An empty list also lands here, and x(-1) throws.
			return (GPoint) newPoint((x(n / 2 - 1) + x(n / 2)) / 2, (y(n / 2 - 1) + y(n / 2)) / 2);
		}
		return (GPoint) copyOf(points.get(n / 2));
	}

	public GPoint getPoint(int index) {
		return (GPoint) copyOf(points.get(index));
	}

	public GPoint getPoint(GPoint point, int index) {
		// Writes into the caller's point instead of allocating one, and returns that same object.
		copyInto(point, points.get(index));
		return point;
	}

	public void insertPoint(OMPoint point, int index) {
		// index may equal size(), which appends.
		points.add(index, copyOf(point));
	}

	/** Whether a point of the list lies in r or a segment crosses it. */
	public boolean intersects(GRectangle r) {
		// An empty rectangle, as judged by its isEmpty, never counts as a hit.
		if (r.isEmpty()) {
			return false;
		}
		// First pass: any vertex inside r is enough.
		for (T p : points) {
			if (r.contains(p.preciseX(), p.preciseY())) {
				return true;
			}
		}
		// a segment that crosses r with no end inside it crosses one of r's diagonals
		double left = r.preciseX(), top = r.preciseY(), right = left + r.preciseWidth(), bottom = top + r.preciseHeight();
		// Second pass, over the segments; a one-point list gets no segments here and depends on
		// the first pass alone.
		for (int i = 0; i + 1 < points.size(); i++) {
			if (segmentsIntersect(left, top, right, bottom, x(i), y(i), x(i + 1), y(i + 1))
					|| segmentsIntersect(right, top, left, bottom, x(i), y(i), x(i + 1), y(i + 1))) {
				return true;
			}
		}
		return false;
	}

	private static boolean segmentsIntersect(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
		// d1 and d2 give the sides of the first segment's ends relative to the second segment's
		// line, and d3 and d4 the reverse. A product <= 0 means opposite sides or touching. When
		// all four are zero the segments are collinear and must also overlap in their ranges:
		// (0,0)-(1,0) and (2,0)-(3,0) fail because 1 < 2.
		double d1 = cross(x3, y3, x4, y4, x1, y1), d2 = cross(x3, y3, x4, y4, x2, y2);
		double d3 = cross(x1, y1, x2, y2, x3, y3), d4 = cross(x1, y1, x2, y2, x4, y4);
		return d1 * d2 <= 0 && d3 * d4 <= 0 && !(d1 == 0 && d2 == 0 && d3 == 0 && d4 == 0
				&& (Math.max(x1, x2) < Math.min(x3, x4) || Math.max(x3, x4) < Math.min(x1, x2)
						|| Math.max(y1, y2) < Math.min(y3, y4) || Math.max(y3, y4) < Math.min(y1, y2)));
	}

	/** Cross product of (b - a) and (c - a): the side of c relative to line a-b. */
	private static double cross(double ax, double ay, double bx, double by, double cx, double cy) {
		// Zero means c lies on line a-b, and the sign tells the side: a = (0,0), b = (1,0), c =
		// (0,1) gives 1.
		return (bx - ax) * (cy - ay) - (by - ay) * (cx - ax);
	}

	public void performScale(double factor) {
		for (T p : points) {
			// Scales each point in place about the origin. It goes through setLocation, so heights
			// stay as they are and integer points pass through doubleToInteger.
			setLocation(p, p.preciseX() * factor, p.preciseY() * factor);
		}
	}

	public void performTranslate(int dx, int dy) {
		translate(dx, dy);
	}

	public void translate(int dx, int dy) {
		for (T p : points) {
			// Moves the stored objects themselves, so references obtained from get(int) move with
			// them.
			setLocation(p, p.preciseX() + dx, p.preciseY() + dy);
		}
	}

	public void removeAllPoints() {
		points.clear();
	}

	public GPoint removePoint(int index) {
		// Returns a copy of the removed point, not the stored object.
		return (GPoint) copyOf(points.remove(index));
	}

	public void reverse() {
		// Reverses the order only; the point objects stay the same.
		Collections.reverse(points);
	}

	/** Moves the list's point at index to the location (and height, if both have one) of point. */
	@Override
	public void setPoint(OMPoint point, int index) {
		// Moves the existing stored object, so references obtained from get(index) see the new
		// location.
		copyInto(points.get(index), point);
	}

	/** Cuts the list to size points, or fills it up with points at the origin. */
	public void setSize(int size) {
		// A negative size empties the list and then throws, because remove(-1) is called on an
		// empty list.
		while (points.size() > size) {
			points.remove(points.size() - 1);
		}
		while (points.size() < size) {
			points.add(newPoint(0, 0));
		}
	}

	@Override
	public int size() {
		return points.size();
	}

	public int[] toIntArray() {
		// Uses the same x, y pair layout that the int[] constructor reads.
		int[] a = new int[points.size() * 2];
		for (int i = 0; i < points.size(); i++) {
			a[2 * i] = GMath3D.doubleToInteger(x(i));
			a[2 * i + 1] = GMath3D.doubleToInteger(y(i));
		}
		return a;
	}

	/** Swaps x and y of every point. */
	public void transpose() {
		for (T p : points) {
			// Each point is written in place with its coordinates swapped; a 3D point keeps its
			// height.
			setLocation(p, p.preciseY(), p.preciseX());
		}
	}

	/** Whether the closed polygon through the points contains the point; the outline counts as inside. */
	public boolean polygonContainsPoint(int x, int y) {
		boolean inside = false;
		int n = points.size();
		// j trails i and starts at n - 1, so the closing edge from the last point back to the
		// first is tested too. An empty list returns false.
		for (int i = 0, j = n - 1; i < n; j = i++) {
			double xi = x(i), yi = y(i), xj = x(j), yj = y(j);
			// A point on an edge, meaning collinear and within that edge's box, returns true at
			// once, before any crossings are counted.
			if (cross(xj, yj, xi, yi, x, y) == 0 && x >= Math.min(xi, xj) && x <= Math.max(xi, xj)
					&& y >= Math.min(yi, yj) && y <= Math.max(yi, yj)) {
				return true;
			}
			// Even-odd ray cast: the edge must straddle y, and the strict > counts a shared vertex
			// once, which also keeps yj - yi nonzero. For the square (0,0), (10,0), (10,10),
			// (0,10) and the point (5,5), only the edge at x = 10 lies to the right, so there is
			// one toggle and the point is inside.
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
				inside = !inside;
			}
		}
		return inside;
	}

	/** Whether a segment of the polyline passes within tolerance of the point. */
	public boolean polylineContainsPoint(int x, int y, int tolerance) {
		for (int i = 0; i + 1 < points.size(); i++) {
			double ax = x(i), ay = y(i), dx = x(i + 1) - ax, dy = y(i + 1) - ay;
			double len2 = dx * dx + dy * dy;
			// Projects the point onto the segment and clamps t to [0, 1]; a zero-length segment
			// uses its start. Segment (0,0)-(10,0) and point (12,1) give t = 1.2, clamped to 1, so
			// the nearest point is (10,0) at distance about 2.24.
			double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / len2));
			// The distance test is inclusive. A list with fewer than two points has no segments
			// and returns false.
			if (Math.hypot(x - (ax + t * dx), y - (ay + t * dy)) <= tolerance) {
				return true;
			}
		}
		return false;
	}

	@Override
	public T get(int index) {
		// Returns the stored object itself; changing it changes the list.
		return points.get(index);
	}

	@Override
	public OMPoint get(OMPoint point, int index) {
		// Copies into the caller's point, including the height when both are 3D, and returns that
		// point.
		copyInto(point, points.get(index));
		return point;
	}

	@Override
	public Iterator<T> iterator() {
		// The iterator runs over the stored points, so its remove deletes from this list.
		return points.iterator();
	}

	@Override
	public boolean equals(Object o) {
		// Compares the points in order using their own equals; the list's class is not compared,
		// so lists of different classes with equal points are equal.
		return o instanceof GPointList<?> l && points.equals(l.points);
	}

	@Override
	public int hashCode() {
		return points.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + points;
	}
}
