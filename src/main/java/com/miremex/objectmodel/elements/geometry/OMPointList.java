/*
 * An indexed, iterable collection of model points that can copy one point out, write one point in,
 * or copy the whole list.
 */
package com.miremex.objectmodel.elements.geometry;

/**
 * A list of points of the object model. get(int) gives the list's own point object, so changing
 * it changes the list; get(point, i) copies point i into the given point.
 */
public interface OMPointList<T extends OMPoint> extends Iterable<T> {
	int size();

	T get(int index);

	OMPoint get(OMPoint point, int index);

	void setPoint(OMPoint point, int index);

	OMPointList<T> getCopy();
}
