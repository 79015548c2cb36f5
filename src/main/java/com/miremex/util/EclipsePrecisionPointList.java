/*
 * Keeps a polyline as one flat double array of x,y pairs, plus a point count that can be smaller
 * than the array holds, so that the integer-based draw2d PointList interface works on sub-pixel
 * coordinates. The integer entry points widen their values and forward to double versions, and
 * Point results come back as PrecisionPoint objects. A lazily built PrecisionRectangle caches the
 * bounds. Each mutator must either drop that cache or shift it to match, because getPreciseBounds
 * returns the cached object without recomputing it.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry3d.GMath3D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionTranslatable;

import org.eclipse.draw2d.geometry.Geometry;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class EclipsePrecisionPointList extends PointList implements
		GPrecisionTranslatable

{
	private static final long serialVersionUID = 5200725658854945668L;

	/**
	 * Point k sits at coords[2k] and coords[2k+1], and only the first count*2 entries are
	 * meaningful.
	 */
	private double[] coords;

	/**
	 * Null means the bounds must be recomputed; set to null by any change the cache cannot follow.
	 */
	private PrecisionRectangle bounds;

	private int count;

	public EclipsePrecisionPointList()
	{
		coords = new double[0];
		count = 0;
	}

	/**
	 * @param array
	 *            A double array with each consecutive pair of doubles
	 *            representing a coordinate pair
	 */
	public EclipsePrecisionPointList(double[] array)
	{
		// Stores the caller's array itself, so later edits show through both ways; an odd trailing
		// value is ignored by count.
		coords = array;
		count = array.length / 2;
	}

	public EclipsePrecisionPointList(int initialCapacity)
	{
		count = 0;
		coords = new double[initialCapacity * 2];
	}

	@Override
	public void addAll(PointList pl)
	{
		// Reserves room up front, so the per-point fallback below never regrows the array.
		ensureCapacity(count + pl.size());

		if (!(pl instanceof EclipsePrecisionPointList))
		{
			for (int i = 0; i < pl.size(); i++)
			{
				addPoint(pl.getPoint(i));
			}
		}
		else if (pl.size() > 0)
		{
			// Both lists share the x,y layout, so the raw doubles can be block-copied after the
			// existing points.
			System.arraycopy(((EclipsePrecisionPointList) pl).coords, 0,
					coords, count * 2, pl.size() * 2);
			count += pl.size();
			bounds = null;
		}
	}

	@Override
	public void addPoint(Point point)
	{
		addPoint(point.preciseX(), point.preciseY());
	}

	@Override
	public void addPoint(int x, int y)
	{
		addPoint((double) x, (double) y);
	}

	public void addPoint(double x, double y)
	{
		bounds = null;
		int index = count * 2;
		ensureCapacity(count + 1);
		coords[index] = x;
		coords[index + 1] = y;
		count++;
	}

	private void ensureCapacity(int newSize)
	{
		// Converts the point count to a double count; grows to the larger of that and twice the
		// current used doubles, e.g. count 3 needing 4 points gives max(8, 12) = 12 doubles.
		newSize *= 2;
		if (coords.length < newSize)
		{
			double[] newCoords = coords;
			coords = new double[Math.max(newSize, count * 4)];
			// Only the used prefix is carried over.
			System.arraycopy(newCoords, 0, coords, 0, count * 2);
		}
	}

	@Override
	public Rectangle getBounds()
	{
		// Returns the cached rectangle itself, so a caller that mutates it also changes the cache.
		return getPreciseBounds();
	}

	public PrecisionRectangle getPreciseBounds()
	{
		if (bounds != null)
		{
			return bounds;
		}

		bounds = new PrecisionRectangle();
		if (count > 0)
		{
			// Starts from the first point as a zero-size rectangle and widens it with each later
			// point; an empty list yields an empty rectangle.
			bounds.setLocation(getPoint(0));
			for (int i = 1; i < count; i++)
			{
				bounds.union(getPoint(i));
			}
		}
		return bounds;
	}

	@Override
	public PointList getCopy()
	{
		return this.getPreciseCopy();
	}

	public EclipsePrecisionPointList getPreciseCopy()
	{
		EclipsePrecisionPointList pl = new EclipsePrecisionPointList(count);
		System.arraycopy(coords, 0, pl.coords, 0, count * 2);
		pl.count = count;
		// Copies the cached bounds too, so the copy shares no mutable state with this list.
		pl.bounds = (bounds == null) ? null : bounds.getPreciseCopy();
		return pl;
	}

	@Override
	public Point getFirstPoint()
	{
		return this.getPreciseFirstPoint();
	}

	public PrecisionPoint getPreciseFirstPoint()
	{
		return getPrecisePoint(0);
	}

	@Override
	public PrecisionPoint getLastPoint()
	{
		return this.getPreciseLastPoint();
	}

	public PrecisionPoint getPreciseLastPoint()
	{
		return getPrecisePoint(count - 1);
	}

	@Override
	public Point getMidpoint()
	{
		return getPreciseMidpoint();
	}

	public PrecisionPoint getPreciseMidpoint()
	{
		// An empty list also takes this branch and throws, because index -1 is out of range.
		if (size() % 2 == 0)
		{
			// interpolate between the two middle points
			return (PrecisionPoint) ((PrecisionPoint) getPrecisePoint(size() / 2 - 1)
					.getTranslated(getPoint(size() / 2))).scale(0.5);
		}
		return getPrecisePoint(size() / 2);
	}

	@Override
	public Point getPoint(int index)
	{
		return getPrecisePoint(index);
	}

	public PrecisionPoint getPrecisePoint(int index)
	{
		if (index < 0 || index >= count)
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ count);
		}
		int i = index * 2;
		return new PrecisionPoint(coords[i], coords[i + 1]);
	}

	@Override
	public Point getPoint(Point p, int index)
	{
		if (p instanceof PrecisionPoint)
		{
			return getPoint((PrecisionPoint) p, index);
		}
		// A plain Point can only take the location through setLocation, unlike the PrecisionPoint
		// overload, which writes the doubles directly.
		return p.setLocation(getPoint(index));
	}

	public PrecisionPoint getPoint(PrecisionPoint p, int index)
	{
		if (index < 0 || index >= count)
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ count);
		}
		int i = index * 2;
		p.setPreciseX(coords[i]);
		p.setPreciseY(coords[i + 1]);
		return p;
	}

	public PrecisionPoint getPrecisePoint(PrecisionPoint p, int index)
	{
		return getPoint(p, index);
	}

	@Override
	public void insertPoint(Point point, int index)
	{
		// Keeps the cached bounds when the new point already lies inside them.
		if (bounds != null && !bounds.contains(point)) bounds = null;

		if (index > count || index < 0)
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ count);
		}
		int i = index * 2;
		int old_len = coords.length;
		double[] old_coords = coords;
		// Grows by exactly one point and shifts the tail, including any unused capacity, right by
		// two doubles.
		coords = new double[old_len + 2];
		System.arraycopy(old_coords, 0, coords, 0, i);
		System.arraycopy(old_coords, i, coords, i + 2, old_len - i);

		coords[i] = point.preciseX();
		coords[i + 1] = point.preciseY();
		count++;
	}

	@Override
	public boolean intersects(Rectangle rect)
	{
		if (rect.isEmpty())
		{
			return false;
		}

		// First test: any vertex inside the rectangle.
		for (int i = 0; i < count * 2; i += 2)
		{
			if (rect.contains(new PrecisionPoint(coords[i], coords[i + 1])))
			{
				return true;
			}
		}

		int left, top, right, bottom;
		int i;

		// These are the rectangle's two diagonals; a segment that crosses the rectangle without a
		// vertex inside must cross one of them.
		left = rect.x;
		top = rect.y;
		right = rect.x + rect.width - 1;
		bottom = rect.y + rect.height - 1;
		int left2 = rect.x + rect.width - 1;
		int top2 = rect.y;
		int right2 = rect.x;
		int bottom2 = rect.y + rect.height - 1;

		// Each segment from point i to i+1 is tested with its ends truncated to int.
		for (i = 0; i < (count - 1) * 2; i += 2)
		{
			if (Geometry.linesIntersect(left, top, right, bottom,
					(int) coords[i], (int) coords[i + 1],
					(int) coords[i + 2], (int) coords[i + 3])
					|| Geometry.linesIntersect(left2, top2, right2, bottom2,
							(int) coords[i], (int) coords[i + 1],
							(int) coords[i + 2], (int) coords[i + 3]))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void performScale(double factor)
	{
		for (int i = 0; i < coords.length; i++)
		{
			// Scales the whole backing array, unused capacity included, and rounds each value down
			// to a whole number.
			coords[i] = (int) Math.floor(coords[i] * factor);
		}
		bounds = null;
	}

	@Override
	public void performTranslate(int dx, int dy)
	{
		for (int i = 0; i < count * 2; i += 2)
		{
			coords[i] += dx;
			coords[i + 1] += dy;
		}
		if (bounds != null)
		{
			// A uniform shift moves the bounds by the same amount, so the cache can be kept.
			bounds.translate(dx, dy);
		}
	}
	
	public void performTranslate(double dx, double dy)
	{
		for (int i = 0; i < count * 2; i += 2) {
			coords[i] += dx;
			coords[i + 1] += dy;
		}
		if (bounds != null) {
			bounds.translate(new PrecisionPoint(dx, dy));
		}
	}

	@Override
	public void removeAllPoints()
	{
		bounds = null;
		// Keeps the backing array, so later adds reuse its capacity.
		count = 0;
	}

	@Override
	public Point removePoint(int index)
	{
		return removePrecisePoint(index);
	}

	public PrecisionPoint removePrecisePoint(int index)
	{
		bounds = null;
		if (index < 0 || index >= count)
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ count);
		}
		int i = index * 2;
		PrecisionPoint removed = new PrecisionPoint(coords[i], coords[i + 1]);
		// Removing the last point needs no shift.
		if (i != (count * 2) - 2)
		{
			System.arraycopy(coords, i + 2, coords, i, (count * 2) - i - 2);
		}
		count--;
		return removed;
	}

	@Override
	public void reverse()
	{
		double temp;
		// Point index low/2 swaps with (upper)/2; ceil(count/2) passes cover the list, e.g. count
		// 3 swaps points 0 and 2, then point 1 with itself.
		for (int low = 0, upper = count * 2 - 2; low < count; low += 2, upper -= 2)
		{
			temp = coords[low];
			coords[low] = coords[upper];
			coords[upper] = temp;
			temp = coords[low + 1];
			coords[low + 1] = coords[upper + 1];
			coords[upper + 1] = temp;
		}
	}

	@Override
	public void setPoint(Point point, int index)
	{
		if (index < 0 || index >= count)
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ count);
		}
		if (bounds != null && !bounds.contains(point)) bounds = null;

		coords[index * 2] = point.preciseX();
		coords[index * 2 + 1] = point.preciseY();
	}

	@Override
	public void setSize(int size)
	{
		bounds = null;
		// Shrinking only lowers count; otherwise the array is regrown to exactly size points, and
		// any new points read as 0,0.
		if (coords.length > size * 2)
		{
			count = size;
		}
		else
		{
			double[] old_coords = coords;
			coords = new double[size * 2];
			System.arraycopy(old_coords, 0, coords, 0, old_coords.length);
			count = size;
		}
	}

	@Override
	public int size()
	{
		return count;
	}

	@Override
	public int[] toIntArray()
	{
		int[] res = new int[count * 2];
		for (int i = 0; i < count * 2; i++)
		{
			res[i] = GMath3D.doubleToInteger(coords[i]);
		}
		return res;
	}

	public double[] toDoubleArray()
	{
		// Trims the array to exactly count points and returns it directly, so caller edits change
		// this list.
		if (coords.length != count * 2)
		{
			double[] old_coords = coords;
			coords = new double[count * 2];
			System.arraycopy(old_coords, 0, coords, 0, count * 2);
		}
		return coords;
	}

	final public void translate(PrecisionPoint p)
	{
		translate(p.preciseX(), p.preciseY());
	}

	@Override
	public void translate(int x, int y)
	{
		translate((double) x, (double) y);
	}

	public void translate(double x, double y)
	{
		// A zero shift returns early, leaving both cache and coordinates untouched.
		if (x == 0 && y == 0)
		{
			return;
		}
		if (bounds != null)
		{
			bounds.translate(new PrecisionPoint(x, y));
		}
		for (int i = 0; i < count * 2; i += 2)
		{
			coords[i] += x;
			coords[i + 1] += y;
		}
	}

	@Override
	public void transpose()
	{
		if (bounds != null)
		{
			// Swapping x and y on every point also swaps the bounds, so the cache stays valid.
			bounds.transpose();
		}
		for (int i = 0; i < count * 2; i += 2)
		{
			double t = coords[i];
			coords[i] = coords[i + 1];
			coords[i + 1] = t;
		}
	}

}
