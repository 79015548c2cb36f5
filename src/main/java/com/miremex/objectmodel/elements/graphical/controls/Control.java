/*
 * Gives every control a size and a fill: width 100 and height 30 by default, readable through
 * IResizable, and a fill colour that starts as null. Each setter stores the value and fires a
 * change under the property's displayed name, with the old value first.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;

/**
 * Base of the controls (button, check box, slider, ...): a box from its position of "Width" and
 * "Height", filled with "Fill Color" (ARGB; null for the control's default look).
 */
public abstract class Control extends AbstractShape implements IResizable {

	@PropertyName("Width")
	private double width = 100;

	@PropertyName("Height")
	private double height = 30;

	@PropertyName("Fill Color")
	private Integer fillColor;

	protected Control() {
	}

	@Override
	public double getWidth() {
		return width;
	}

	/**
	 * Stores any value as given, zero and negative included; setHeight does the same.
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

	public Integer getFillColor() {
		return fillColor;
	}

	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}
}
