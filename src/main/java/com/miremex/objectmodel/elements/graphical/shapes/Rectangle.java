/*
 * Holds a rectangle's size as bound properties, starting at 100 by 50. Each setter fires an event
 * named after its field's @PropertyName, with the old and new values.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IResizable;

/**
 * A rectangle with its top left corner at (x, y), "Width" and "Height", turned about that corner.
 */
public class Rectangle extends AbstractFilledShape implements OMRectangle, IResizable {
	private static final long serialVersionUID = 1L;

	@PropertyName("Width")
	private double width = 100;

	@PropertyName("Height")
	private double height = 50;

	public Rectangle() {
	}

	@Override
	public double getWidth() {
		return width;
	}

	/**
	 * No check is made, so a zero or negative width is stored and fired as given; the same holds
	 * for setHeight.
	 */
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
}
