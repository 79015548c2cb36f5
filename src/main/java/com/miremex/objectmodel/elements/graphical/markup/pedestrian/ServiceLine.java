/*
 * Holds a service line as a vector (dX, dY) from its position, plus a flag for serving from both
 * sides; a new line is 30 long along x with dY 0. Each setter stores the value and then fires a
 * property change with old and new value, under the same name as the field's @PropertyName, so the
 * editor and its listeners can follow the change.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IDifference;

/**
 * A line where pedestrians are served one after another, from its position to (x + dX, y + dY);
 * with "Path bidirection" they may be served from both sides.
 */
public class ServiceLine extends AbstractServiceUnit implements OMServiceLine, IDifference {
	private static final long serialVersionUID = 1L;

	@PropertyName("dX")
	private double dX = 30;

	@PropertyName("dY")
	private double dY;

	@PropertyName("Path bidirection")
	private boolean bidirectional;

	public ServiceLine() {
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

	public boolean isBidirectional() {
		return bidirectional;
	}

	public void setBidirectional(boolean bidirectional) {
		boolean old = this.bidirectional;
		this.bidirectional = bidirectional;
		firePropertyChange("Path bidirection", old, bidirectional);
	}
}
