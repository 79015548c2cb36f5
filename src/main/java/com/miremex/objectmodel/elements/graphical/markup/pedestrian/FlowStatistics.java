/*
 * A plain property holder for a counting line. Its end point is an offset from the position,
 * exposed through IDifference, and its colour is set through ILineColorable. Each setter assigns
 * the new value and then fires a change named as its field's PropertyName, old value first.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * A line from its position to (x + dX, y + dY) across which pedestrians are counted, in the
 * "FlowStatistics Direction" (left: from end to start, right: from start to end, or both);
 * drawn in "Line Color".
 */
public class FlowStatistics extends AbstractMarkup implements OMFlowStatistics, IDifference, ILineColorable {
	private static final long serialVersionUID = 1L;

	/** The direction pedestrians are counted in. */
	public enum DirectionEnum {
		left, right, both
	}

	/**
	 * dX starts at 50 and dY at 0, so a new line runs 50 units along x, from the position to (x +
	 * 50, y).
	 */
	@PropertyName("dX")
	private double dX = 50;

	@PropertyName("dY")
	private double dY;

	/**
	 * Defaults to both, counting crossings either way.
	 */
	@PropertyName("FlowStatistics Direction")
	private DirectionEnum direction = DirectionEnum.both;

	@PropertyName("Line Color")
	private Integer lineColor = 0xFF0000FF;

	public FlowStatistics() {
	}

	@Override
	public double getDX() {
		return dX;
	}

	public void setDX(double dX) {
		double old = this.dX;
		this.dX = dX;
		// The old value is captured before the assignment so listeners get both values; setDY,
		// setDirection and setLineColor follow the same order.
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

	public DirectionEnum getDirection() {
		return direction;
	}

	/**
	 * A null direction is stored as given.
	 */
	public void setDirection(DirectionEnum direction) {
		DirectionEnum old = this.direction;
		this.direction = direction;
		firePropertyChange("FlowStatistics Direction", old, direction);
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
