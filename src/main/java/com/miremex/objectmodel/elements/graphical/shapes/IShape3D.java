/*
 * Adds a height coordinate to a shape; it is placed relative to the group like x and y.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A shape that is also placed in height ("z"), relative to its group like x and y.
 */
public interface IShape3D {
	double getZ();

	void setZ(double z);
}
