/*
 * Models a dependency link as a start point, a direction vector and a bend height, with an
 * optional color, polarity sign and position, delay mark and line width. The direction stays
 * private: getDirection hands out copies and setDirection stores one, so no caller can move the
 * end without firing Direction. isInitial judges from the target's type, looking through a shadow
 * to its parent, whether the link sets a stock's start value.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * A dependency link of system dynamics: an arc from its start (x, y, on the source) to the start
 * plus its direction (on the target), bent sideways by its height. It may carry a polarity sign
 * ("+" or "-") at a fraction along it (the sign of the position picks the side) and a delay mark.
 */
public class Link extends AbstractGraphicalElement implements OMLink, IConnection {

	@PropertyName("Direction")
	private PrecisionPoint direction = new PrecisionPoint(50, 0);

	@PropertyName("Height")
	private double height;

	@PropertyName(SOURCE)
	private IConnectable source;

	@PropertyName(TARGET)
	private IConnectable target;

	@PropertyName("Color")
	private Integer color;

	@PropertyName("Polarity")
	private String polarity;

	@PropertyName("Polarity Position")
	private float polarityPosition = 0.9f;

	@PropertyName("Delay Sign")
	private boolean delay;

	@PropertyName("Line Width")
	private int lineWidth = 1;

	public Link() {
		// The label is hidden by default, as it is for connectors.
		setShowLabel(false);
	}

	/** From the start to the end point (a copy). */
	public PrecisionPoint getDirection() {
		return new PrecisionPoint(direction.preciseX(), direction.preciseY());
	}

	public void setDirection(Point direction) {
		// The old and new values are fresh copies, so listeners cannot change the stored direction
		// through the event.
		PrecisionPoint old = getDirection();
		this.direction = new PrecisionPoint(direction.preciseX(), direction.preciseY());
		firePropertyChange("Direction", old, getDirection());
	}

	/** How far the middle of the arc lies off the straight line (0 for a straight link). */
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		this.source = source;
		firePropertyChange(SOURCE, old, source);
	}

	@Override
	public IConnectable getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable target) {
		IConnectable old = this.target;
		this.target = target;
		firePropertyChange(TARGET, old, target);
	}

	/** ARGB, or null for the default color. */
	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("Color", old, color);
	}

	/** "+", "-" or null for none. */
	public String getPolarity() {
		return polarity;
	}

	public void setPolarity(String polarity) {
		String old = this.polarity;
		this.polarity = polarity;
		firePropertyChange("Polarity", old, polarity);
	}

	public float getPolarityPosition() {
		return polarityPosition;
	}

	public void setPolarityPosition(float polarityPosition) {
		float old = this.polarityPosition;
		this.polarityPosition = polarityPosition;
		firePropertyChange("Polarity Position", old, polarityPosition);
	}

	public boolean isDelay() {
		return delay;
	}

	public void setDelay(boolean delay) {
		boolean old = this.delay;
		this.delay = delay;
		firePropertyChange("Delay Sign", old, delay);
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		int old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Line Width", old, lineWidth);
	}

	/**
	 * Whether the link feeds the initial value of its target: it ends at a stock (or a shadow of
	 * one), whose value it can only set at the start.
	 */
	public boolean isInitial() {
		// A Shadow target counts through its parent, so a link into a shadow of a stock is initial
		// too; a null target gives false.
		Object t = target instanceof Shadow s ? s.getParent() : target;
		return t instanceof StockVariable;
	}

	@Override
	public Link clone() {
		Link copy = (Link) super.clone();
		// getDirection already returns a copy, so the clone gets its own point.
		copy.direction = getDirection();
		return copy;
	}
}
