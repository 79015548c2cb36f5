/*
 * Joins the draw2d precise point list and the model's OMPointList. The superclass stores the
 * points, and get, the iterator and get(point, i) translate between its PrecisionPoint entries and
 * model points. Subclasses plug in through newList (the kind of list getCopy makes), newView (the
 * point objects handed out) and getZ/setZ (heights; this class has none). A view holds only an
 * index, so one stored entry can have many live views.
 */
package com.miremex.objectmodel.elements.geometry3d;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.util.EclipsePrecisionPointList;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * The draw2d point list with double coordinates (EclipsePrecisionPointList) under the name the
 * object model uses, and at the same time an OMPointList: a model element can hand out one list to
 * the editor (as a draw2d PointList) and to the object model's API. get(int) and the iterator give
 * points that read and write this list.
 */
public class PrecisionPointList<T extends OMPoint2D> extends EclipsePrecisionPointList implements OMPointList<T> {
	private static final long serialVersionUID = 1L;

	public PrecisionPointList() {
	}

	/** @param xy consecutive pairs of coordinates; the array itself is kept, as by the superclass */
	public PrecisionPointList(double[] xy) {
		super(xy);
	}

	/** An empty list of this list's kind. */
	protected PrecisionPointList<T> newList() {
		return new PrecisionPointList<>();
	}

	/** A point that reads and writes entry index of this list. */
	@SuppressWarnings("unchecked")
	protected T newView(int index) {
		// The cast is unchecked: a PointView is only an OMPoint2D, so subclasses with a narrower
		// T, such as PointList3D, override this method.
		return (T) new PointView(index);
	}

	/** The height of point index: 0 in a flat list. */
	public double getZ(int index) {
		return 0;
	}

	/** Sets the height of point index; a flat list has none. */
	public void setZ(int index, double z) {
	}

	@Override
	public PrecisionPointList<T> getCopy() {
		PrecisionPointList<T> copy = newList();
		// Copying goes through addAll, so a subclass's addAll override, such as PointList3D's
		// height copying, also applies to copies.
		copy.addAll(this);
		return copy;
	}

	@Override
	public PrecisionPointList<T> getPreciseCopy() {
		return getCopy();
	}

	@Override
	public T get(int index) {
		if (index < 0 || index >= size()) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
		}
		// Makes a new view on every call, so two calls for one index give different objects over
		// the same entry.
		return newView(index);
	}

	@Override
	public OMPoint get(OMPoint point, int index) {
		PrecisionPoint p = getPrecisePoint(index);
		// The target must be an OMPoint2D or a GPoint, else the cast below throws
		// ClassCastException. A 3D target also receives the height, which is 0 in a flat list.
		if (point instanceof OMPoint2D p2) {
			p2.setX(p.preciseX());
			p2.setY(p.preciseY());
		} else {
			((GPoint) point).setPreciseLocation(p.preciseX(), p.preciseY());
		}
		if (point instanceof OMPoint3D p3) {
			p3.setZ(getZ(index));
		}
		return point;
	}

	@Override
	public void setPoint(OMPoint point, int index) {
		// Writes x and y through the draw2d setPoint overload with a new PrecisionPoint, then
		// writes the height where the point has one; a flat list ignores the height.
		setPoint(new PrecisionPoint(point.preciseX(), point.preciseY()), index);
		if (point instanceof OMPoint3D p3) {
			setZ(index, p3.getZ());
		}
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			private int next;

			@Override
			public boolean hasNext() {
				// size() is read on every call, so points added during iteration are visited and
				// there is no check for concurrent changes. remove is the default Iterator one,
				// which throws UnsupportedOperationException.
				return next < size();
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return newView(next++);
			}
		};
	}

	/** Point number index of the list, read and written in place. */
	protected class PointView implements OMPoint2D {
		protected final int index;

		protected PointView(int index) {
			this.index = index;
		}

		@Override
		public double preciseX() {
			// Reads the stored entry anew on every call, so the view always shows the current
			// value at its index.
			return getPrecisePoint(index).preciseX();
		}

		@Override
		public double preciseY() {
			return getPrecisePoint(index).preciseY();
		}

		@Override
		public double getX() {
			return preciseX();
		}

		@Override
		public double getY() {
			return preciseY();
		}

		@Override
		public void setX(double x) {
			// setPoint replaces the whole entry, so the current y is read and written back along
			// with the new x.
			setPoint(new PrecisionPoint(x, preciseY()), index);
		}

		@Override
		public void setY(double y) {
			setPoint(new PrecisionPoint(preciseX(), y), index);
		}

		@Override
		public String toString() {
			return "(" + preciseX() + ", " + preciseY() + ")";
		}
	}
}
