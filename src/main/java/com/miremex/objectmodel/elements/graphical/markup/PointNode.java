/*
 * Holds a network point node's radius, fake-node flag and colour as bound properties, each setter
 * firing a change under the name its field's @PropertyName carries.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A point node of a network: paths end at it ("Radius" pixels around its position). A "Fake
 * node" only joins paths (made when several path ends meet on conversion).
 */
public class PointNode extends AbstractMarkup implements OMPointNode, IConnectableNode {
	private static final long serialVersionUID = 1L;

	/**
	 * The default radius of 3 reaches 3 pixels from the position in each direction, 6 across.
	 */
	@PropertyName("Radius")
	private double radius = 3;

	@PropertyName("Fake node")
	private boolean fakeNode;

	/**
	 * Stored and announced under "Line Color", though read and written through getColor and
	 * setColor, so listeners must watch that name.
	 */
	@PropertyName("Line Color")
	private Integer color = 0xFF808080;

	public PointNode() {
	}

	@Override
	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		double old = this.radius;
		this.radius = radius;
		firePropertyChange("Radius", old, radius);
	}

	public boolean isFakeNode() {
		return fakeNode;
	}

	public void setFakeNode(boolean fakeNode) {
		boolean old = this.fakeNode;
		this.fakeNode = fakeNode;
		firePropertyChange("Fake node", old, fakeNode);
	}

	/** The colour of the node (ARGB, null for none). */
	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("Line Color", old, color);
	}
}
