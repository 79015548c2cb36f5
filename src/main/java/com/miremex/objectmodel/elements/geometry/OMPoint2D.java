/*
 * Adds separate double getters and setters for x and y to the read-only point.
 */
package com.miremex.objectmodel.elements.geometry;

/**
 * A point with double coordinates that can be read and written one at a time.
 */
public interface OMPoint2D extends OMPoint {
	double getX();

	double getY();

	void setX(double x);

	void setY(double y);
}
