/*
 * Adds a point list to GIS markup, for routes and regions. The element owns its list: setPointList
 * always swaps in a fresh copy instead of editing the current one, and clone gives the copy its
 * own list. Changes are reported under POINTS, which is also the list's property name.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;

import org.eclipse.draw2d.geometry.PointList;

/**
 * GIS markup given by points (a route, a region): each point is (latitude, longitude), x being
 * the latitude ("pointlist changed").
 */
public abstract class AbstractPointableGIS extends AbstractGISMarkup {
	private static final long serialVersionUID = 1L;

	public static final String POINTS = "pointlist changed";

	@PropertyName(POINTS)
	private PrecisionPointList<?> pointList = new PrecisionPointList<>();

	protected AbstractPointableGIS() {
	}

	/** The (latitude, longitude) points: the element's own list (change them through setPointList). */
	public PrecisionPointList<?> getPointList() {
		return pointList;
	}

	/** Stores a copy of the points. */
	public void setPointList(PointList points) {
		// The previous list object is left untouched and passed as the old value, so listeners can
		// compare both lists; later edits to the caller's points do not reach the element.
		PrecisionPointList<?> old = pointList;
		PrecisionPointList<?> copy = new PrecisionPointList<>();
		copy.addAll(points);
		pointList = copy;
		firePropertyChange(POINTS, old, copy);
	}

	@Override
	public AbstractPointableGIS clone() {
		AbstractPointableGIS copy = (AbstractPointableGIS) super.clone();
		// Replaces the list reference that the clone took over from super.clone with getCopy's
		// result, so the original and the copy are not tied to one list object.
		copy.pointList = pointList.getCopy();
		return copy;
	}
}
