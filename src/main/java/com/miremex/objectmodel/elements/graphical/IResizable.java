/*
 * Read access to an element's width and height.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a size ("Width", "Height").
 */
public interface IResizable {
	double getWidth();

	double getHeight();
}
