/*
 * Adds only a facing angle to the markup it extends; changing it fires a "Rotation" change with
 * the old and new angle.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IRotatable;

/**
 * A point inside an area (its parent, an IAttractable) that agents head for, x and y relative to
 * the area; "Rotation" is the direction agents face there.
 */
public class Attractor extends AbstractMarkup implements OMAttractor, IRotatable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0, the float default.
	 */
	@PropertyName("Rotation")
	private float rotation;

	public Attractor() {
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}
}
