package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;

import org.eclipse.draw2d.geometry.PointList;

/**
 * An element drawn through a list of points relative to its position ("pointlist changed"). The
 * list returned is the element's own; change points through setPointList.
 */
public interface IPolylineModel {
	PrecisionPointList<?> getPointList();

	void setPointList(PointList points);
}
