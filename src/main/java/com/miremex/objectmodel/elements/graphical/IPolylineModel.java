/*
 * Declares one abstract setter taking a draw2d PointList. The two default overloads convert or
 * cast their argument and pass it to that setter, so implementors write only that one.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;

import org.eclipse.draw2d.geometry.PointList;

/**
 * An element drawn through a list of points relative to its position ("pointlist changed"). The
 * list returned is the element's own; change points through setPointList.
 */
public interface IPolylineModel {
	PrecisionPointList<?> getPointList();

	void setPointList(PointList points);

	/** Takes the points (with heights) of an object-model list, e.g. from the Python API. */
	default void setPointList(OMPointList<?> points) {
		// The cast to PointList makes the call bind to the abstract setter rather than to one of
		// these defaults.
		setPointList((PointList) PointList3D.of(points));
	}

	/** A list that is both (PointList3D, PrecisionPointList) is taken as a draw2d list. */
	default void setPointList(PrecisionPointList<?> points) {
		// The argument must also be a draw2d PointList, or the cast throws ClassCastException. The
		// cast also keeps this default from calling itself.
		setPointList((PointList) points);
	}
}
