/*
 * Narrows getPointList to return a PointList3D, so callers get heights without casting.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.geometry3d.PointList3D;

/**
 * A polyline model whose points have heights.
 */
public interface IPolylineModel3D extends IPolylineModel {
	@Override
	PointList3D getPointList();
}
