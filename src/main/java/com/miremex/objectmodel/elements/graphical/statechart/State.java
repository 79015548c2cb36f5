/*
 * Holds a state's size and fill colour as bound properties, starting at 80 by 30 with no fill
 * colour. Each setter fires an event named after its field's @PropertyName, with the old and new
 * values.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.Label;

/**
 * A state: a rectangle from x, y; it is composite when other states lie inside it.
 * It shows its name inside, near its top-left corner.
 */
public class State extends BaseState implements OMState, IResizable, IFillableStatic {

	@PropertyName("Width")
	private double width = 80;

	@PropertyName("Height")
	private double height = 30;

	@PropertyName("Fill Color")
	private Integer fillColor;

	public State() {
		// Each new state gets its own Label, created with this state and 10, 10 as its arguments.
		setLabel(new Label(this, 10, 10));
	}

	@Override
	public double getWidth() {
		return width;
	}

	/**
	 * The size is not checked against nested states or against zero, so any value is stored and
	 * fired as given.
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

	/** ARGB, or null for the default color. */
	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}
}
