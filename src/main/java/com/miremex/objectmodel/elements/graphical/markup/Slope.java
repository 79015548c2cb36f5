/*
 * Holds an area's slope as bound properties: a type chooses between a difference vector (dX, dY)
 * and a rise angle, and getArea finds the owning area through the parent link.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IDifference;

/**
 * The slope of an area (a part of it, like a label): a line from (x, y) to (x + dX, y + dY) in the
 * area's own frame (relative to its position, unrotated), or, by angle, the direction "Angle Z"
 * (degrees) in which the ground rises.
 */
public class Slope extends AbstractMarkup implements IDifference {
	private static final long serialVersionUID = 1L;

	/**
	 * A new slope is given by a difference vector, 20 pixels along x and none along y.
	 */
	@PropertyName("Slope Type")
	private SlopeTypeEnum type = SlopeTypeEnum.dz;

	@PropertyName("dX")
	private double dX = 20;

	@PropertyName("dY")
	private double dY;

	/**
	 * Goes with the angle type; dX and dY go with dz.
	 */
	@PropertyName("Angle Z")
	private float angleZ;

	public Slope() {
	}

	/** The area the slope belongs to (its owner), or null. */
	public AbstractAreaMarkup getArea() {
		// The pattern match returns null both when there is no parent and when the parent is some
		// other kind of element.
		return getParent() instanceof AbstractAreaMarkup area ? area : null;
	}

	public SlopeTypeEnum getType() {
		return type;
	}

	public void setType(SlopeTypeEnum type) {
		SlopeTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Slope Type", old, type);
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

	public float getAngleZ() {
		return angleZ;
	}

	public void setAngleZ(float angleZ) {
		float old = this.angleZ;
		this.angleZ = angleZ;
		firePropertyChange("Angle Z", old, angleZ);
	}
}
