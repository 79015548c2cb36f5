/*
 * Holds a 3D camera's tilt and turn, in degrees, as observable float properties; each setter fires
 * a change under its display name with the old and new values.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A camera of the 3D scene at its position (and "z"), looking along the direction given by
 * "Rotation X" (tilt) and "Rotation Z" (turn), in degrees.
 */
public class Camera3D extends AbstractShape implements OMCamera3D, IElement3D {

	@PropertyName("Rotation X")
	private float rotationX;

	@PropertyName("Rotation Z")
	private float rotationZ;

	public Camera3D() {
		// Cameras exist only in the 3D scene, so the draw mode is set to 3D from the start.
		setDrawMode(ShapeDrawModeEnum.SHAPE_DRAW_3D);
	}

	public float getRotationX() {
		return rotationX;
	}

	public void setRotationX(float rotationX) {
		float old = this.rotationX;
		this.rotationX = rotationX;
		firePropertyChange("Rotation X", old, rotationX);
	}

	public float getRotationZ() {
		return rotationZ;
	}

	public void setRotationZ(float rotationZ) {
		float old = this.rotationZ;
		this.rotationZ = rotationZ;
		firePropertyChange("Rotation Z", old, rotationZ);
	}
}
