/*
 * Accessors for two separate float angles, one about the X axis and one in the plane.
 */
package com.miremex.graphicaleditor.editable;

/**
 * A 3D editable that also turns about its X axis (rotate-XZ handle); Z is the turn in the plane.
 */
public interface IRotatableXZ {
	float getRotationX();
	void setRotationX(float angle);
	float getRotationZ();
	void setRotationZ(float angle);
}
