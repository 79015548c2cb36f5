/*
 * Adds a height that is read and written apart from x and y.
 */
package com.miremex.objectmodel.elements.geometry;

/**
 * A point with a height (z) beside its x and y.
 */
public interface OMPoint3D extends OMPoint2D {
	double getZ();

	void setZ(double z);
}
