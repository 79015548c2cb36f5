/*
 * Reads and sets an element's distance along its parent's path.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * An element placed on a path of its parent at a distance from the path's start ("Offset").
 */
public interface IOffset {
	double getOffset();

	void setOffset(double offset);
}
