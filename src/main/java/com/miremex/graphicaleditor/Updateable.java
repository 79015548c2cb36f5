/*
 * A single method that recomputes an object's state from its model.
 */
package com.miremex.graphicaleditor;

/**
 * Something that recomputes itself from its model on request (figures; UpdateManager defers the
 * calls while updates are blocked).
 */
public interface Updateable {
	void update();
}
