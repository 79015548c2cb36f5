/*
 * Gives box-shaped presentation elements a size and a rotation, each stored by its setter and
 * announced under its property name.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.IRotatable;

/**
 * A shape filling the box from its position (top left) of "Width" and "Height", turned about its
 * position ("Rotation").
 */
public abstract class AbstractBoxShape extends AbstractShape implements IResizable, IRotatable {

	/**
	 * A new box is 100 by 100, and the setters accept any value, including zero or negative sizes.
	 */
	@PropertyName("Width")
	private double width = 100;

	@PropertyName("Height")
	private double height = 100;

	/**
	 * Rotation is a float, unlike the double width and height.
	 */
	@PropertyName("Rotation")
	private float rotation;

	protected AbstractBoxShape() {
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
