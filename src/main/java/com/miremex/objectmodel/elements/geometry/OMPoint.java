/*
 * Exposes a point's coordinates as doubles, the common read side of every point type.
 */
package com.miremex.objectmodel.elements.geometry;

/**
 * A point of the object model's geometry, read in double precision. Integer points (GPoint) give
 * their whole coordinates.
 */
public interface OMPoint {
	double preciseX();

	double preciseY();
}
