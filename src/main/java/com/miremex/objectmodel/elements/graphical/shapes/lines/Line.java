package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IDifference;

/**
 * A straight line from its position to the position plus ("dX", "dY").
 */
public class Line extends BaseLine implements OMLine, IDifference {

	@PropertyName("dX")
	private double dX = 50;

	@PropertyName("dY")
	private double dY;

	public Line() {
	}

	@Override
	public double getDX() {
		return dX;
	}

	public void setDX(double dX) {
		double old = this.dX;
		this.dX = dX;
		firePropertyChange("dX", old, dX);
	}

	@Override
	public double getDY() {
		return dY;
	}

	public void setDY(double dY) {
		double old = this.dY;
		this.dY = dY;
		firePropertyChange("dY", old, dY);
	}
}
