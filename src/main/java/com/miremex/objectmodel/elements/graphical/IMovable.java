/*
 * Read access to an element's position; OMAbstractGraphicalElement adds the setters.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a position ("x", "y").
 */
public interface IMovable {
	double getX();

	double getY();
}
