/*
 * Keeps the size and turn of rectangle-shaped area markup as three plain properties; each setter
 * stores the value and then fires the old and new one under the same name its field is annotated
 * with.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.IRotatable;

/**
 * A rectangular area: "Width" by "Height" from its position, turned by "Rotation" about it.
 */
public abstract class AbstractRectangleMarkup extends AbstractAreaMarkup implements IResizable, IRotatable {
	private static final long serialVersionUID = 1L;

	/**
	 * A new rectangle is 100 by 100 with rotation 0; the setters store any value, including zero
	 * or negative sizes.
	 */
	@PropertyName("Width")
	private double width = 100;

	@PropertyName("Height")
	private double height = 100;

	@PropertyName("Rotation")
	private float rotation;

	protected AbstractRectangleMarkup() {
	}

	@Override
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	@Override
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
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
