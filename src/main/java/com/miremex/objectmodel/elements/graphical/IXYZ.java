/*
 * Reads and sets an element's height coordinate z.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a height besides its x and y ("z").
 */
public interface IXYZ {
	double getZ();

	void setZ(double z);
}
