/*
 * Reads and sets an element's rotation as a float in degrees.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a rotation ("Rotation", degrees clockwise about its position).
 */
public interface IRotatable {
	float getRotation();

	void setRotation(float rotation);
}
