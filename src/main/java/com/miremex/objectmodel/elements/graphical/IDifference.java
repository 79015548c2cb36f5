/*
 * Reads the x and y differences from a segment's start to its end.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * A segment given by its start (x, y) and the difference to its end ("dX", "dY").
 */
public interface IDifference {
	double getDX();

	double getDY();
}
