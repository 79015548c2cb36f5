/*
 * Describes a level gate as a start point plus an offset, so the far end of the line moves with
 * the gate. dX, dY and the colour each fire a change under the name on their field.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.ILineColorable;

/**
 * A gate between levels: a line from its position to (x + dX, y + dY) that pedestrians cross to
 * pass to another level; drawn in "Line Color".
 */
public class LevelGate extends AbstractMarkup implements OMLevelGate, IDifference, ILineColorable {
	private static final long serialVersionUID = 1L;

	@PropertyName("dX")
	private double dX = 50;

	@PropertyName("dY")
	private double dY;

	@PropertyName("Line Color")
	private Integer lineColor = 0xFF0080FF;

	public LevelGate() {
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

	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}
}
