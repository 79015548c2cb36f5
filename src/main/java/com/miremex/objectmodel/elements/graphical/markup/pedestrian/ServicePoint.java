/*
 * Holds a service point whose only state is a float rotation; setRotation stores the value and
 * then fires "Rotation" with the old and new value so listeners can redraw the point.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IRotatable;

/**
 * A point where one pedestrian at a time is served, facing "Rotation".
 */
public class ServicePoint extends AbstractServiceUnit implements OMServicePoint, IRotatable {
	private static final long serialVersionUID = 1L;

	@PropertyName("Rotation")
	private float rotation;

	public ServicePoint() {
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
