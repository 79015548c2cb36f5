/*
 * Keeps the heights in the array zs, parallel to the superclass's coordinates, and overrides add,
 * addAll, insert, remove, reverse and setSize to move the heights in step. zs can be longer than
 * the list, holding stale values past the end, or shorter, in which case the missing heights read
 * as 0. Bounds checks always use size(). get and the iterator hand out Point3DView objects that
 * read and write both stores.
 */
package com.miremex.objectmodel.elements.geometry3d;

import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;

import java.util.Arrays;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Precise draw2d point list whose points also have a height (z). x and y stay the pairs of the
 * superclass (toDoubleArray gives pairs); the heights are kept beside them, 0 for points added by
 * x and y.
 */
public class PointList3D extends PrecisionPointList<Vector3D> {
	private static final long serialVersionUID = 1L;

	private double[] zs;

	public PointList3D() {
		zs = new double[0];
	}

	/** @param xy consecutive pairs of coordinates; all heights are 0 */
	public PointList3D(double[] xy) {
		super(xy);
		zs = new double[size()];
	}

	/** A list of the points' locations, with the heights of those that have one. */
	public static PointList3D of(Iterable<? extends OMPoint> points) {
		PointList3D list = new PointList3D();
		for (OMPoint p : points) {
			list.addPoint(p.preciseX(), p.preciseY());
			if (p instanceof OMPoint3D p3) {
				list.setZ(list.size() - 1, p3.getZ());
			}
		}
		return list;
	}

	@Override
	protected PrecisionPointList<Vector3D> newList() {
		return new PointList3D();
	}

	@Override
	protected Vector3D newView(int index) {
		return new Point3DView(index);
	}

	@Override
	public PointList3D getCopy() {
		return (PointList3D) super.getCopy();
	}

	/** A copy of point index with its height. */
	public Vector3D getPoint3D(int index) {
		return new GVector3DImpl(getPrecisePoint(index).preciseX(), getPrecisePoint(index).preciseY(), getZ(index));
	}

	@Override
	public double getZ(int index) {
		if (index < 0 || index >= size()) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
		}
		// The index is checked against the list size, not against zs, because zs can be shorter
		// than the list.
		return index < zs.length ? zs[index] : 0;
	}

	@Override
	public void setZ(int index, double z) {
		if (index < 0 || index >= size()) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
		}
		ensureZ(index + 1);
		zs[index] = z;
	}

	private void ensureZ(int n) {
		if (zs.length < n) {
			// Example: length 4 with need 5 grows to 8; need 20 grows to 20.
			zs = Arrays.copyOf(zs, Math.max(n, zs.length * 2));
		}
	}

	@Override
	public void addPoint(double x, double y) {
		super.addPoint(x, y);
		// Needed because zs can still hold a stale height in this slot after an earlier removal or
		// shrink.
		setZ(size() - 1, 0);
	}

	@Override
	public void addAll(PointList pl) {
		int first = size();
		super.addAll(pl);
		for (int i = first; i < size(); i++) {
			// The heights are set after the superclass has added the points. They are taken by
			// offset from the source list, and are 0 when the source is a plain PointList.
			setZ(i, pl instanceof PointList3D p3 ? p3.getZ(i - first) : 0);
		}
	}

	@Override
	public void insertPoint(Point point, int index) {
		super.insertPoint(point, index);
		ensureZ(size());
		// Shifts the heights from index through size-2 one place right, opening the slot for the
		// inserted point.
		System.arraycopy(zs, index, zs, index + 1, size() - 1 - index);
		zs[index] = 0;
	}

	@Override
	public PrecisionPoint removePrecisePoint(int index) {
		PrecisionPoint removed = super.removePrecisePoint(index);
		if (index + 1 < zs.length) {
			// Shifts the following heights one place left; the last old slot keeps its value until
			// a later add overwrites it. Example: removing index 0 from 3 points copies two
			// heights, zs[1..2] into zs[0..1].
			System.arraycopy(zs, index + 1, zs, index, Math.min(zs.length - index - 1, size() - index));
		}
		return removed;
	}

	@Override
	public void reverse() {
		super.reverse();
		// zs may be shorter than the list, so it is grown before the swap loop reads every index.
		ensureZ(size());
		for (int low = 0, high = size() - 1; low < high; low++, high--) {
			double t = zs[low];
			zs[low] = zs[high];
			zs[high] = t;
		}
	}

	@Override
	public void setSize(int size) {
		int old = size();
		super.setSize(size);
		ensureZ(size);
		// New points get height 0; shrinking clears nothing.
		for (int i = old; i < size; i++) {
			zs[i] = 0;
		}
	}

	/** Point number index of the list with its height, read and written in place. */
	private class Point3DView extends PointView implements Vector3D {
		/**
		 * The index is fixed, so after inserts or removals the view follows whatever point is now
		 * at that position.
		 */
		Point3DView(int index) {
			super(index);
		}

		@Override
		public double getZ() {
			return PointList3D.this.getZ(index);
		}

		@Override
		public void setZ(double z) {
			PointList3D.this.setZ(index, z);
		}
	}
}
