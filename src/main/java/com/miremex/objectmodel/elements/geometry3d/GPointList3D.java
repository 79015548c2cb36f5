/*
 * Specializes the precise list so that new and copied points are GVector3DImpl objects. newPoint
 * gives height 0, copyOf keeps the source's height when it has one, and newList makes copies of
 * the same kind.
 */
package com.miremex.objectmodel.elements.geometry3d;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;

/**
 * Precise point list whose points have a height (GVector3DImpl). Points added by x and y get
 * height 0.
 */
public class GPointList3D extends GPrecisionPointList<OMPoint3D> {
	private static final long serialVersionUID = 1L;

	public GPointList3D() {
	}

	public GPointList3D(int initialCapacity) {
		// Only presizes the backing list; no points are added.
		points.ensureCapacity(initialCapacity);
	}

	@Override
	protected OMPoint3D newPoint(double x, double y) {
		return new GVector3DImpl(x, y, 0);
	}

	@Override
	protected OMPoint3D copyOf(OMPoint p) {
		return new GVector3DImpl(p.preciseX(), p.preciseY(), p instanceof OMPoint3D p3 ? p3.getZ() : 0);
	}

	@Override
	protected GPointList<OMPoint3D> newList() {
		return new GPointList3D();
	}

	/** Adds the point object itself, not a copy: later changes to it change the list. */
	public void addPointByRef(OMPoint3D point) {
		points.add(point);
	}
}
