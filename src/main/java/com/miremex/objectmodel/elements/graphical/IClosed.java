/*
 * A single query telling whether a point-list shape is closed.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * A point-list shape that can be closed (its last point joined to the first).
 */
public interface IClosed {
	boolean isClosed();
}
