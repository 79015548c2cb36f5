/*
 * A pair of accessors for a single plane rotation, as a float.
 */
package com.miremex.graphicaleditor.editable;

/**
 * An editable that turns in the plane (rotate handle); degrees, clockwise on screen.
 */
public interface IRotatable {
	float getRotation();
	void setRotation(float rotation);
}
