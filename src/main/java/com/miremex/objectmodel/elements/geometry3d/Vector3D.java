package com.miremex.objectmodel.elements.geometry3d;

import com.miremex.objectmodel.elements.geometry.OMPoint3D;

/**
 * A point of a 3D point list (x, y and z). GVector3DImpl holds its own values; the points that
 * PointList3D hands out read and write the list.
 */
public interface Vector3D extends OMPoint3D {
}
