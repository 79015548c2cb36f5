/*
 * Adds ellipse geometry to the wall settings of AbstractWall: two radii, a circle flag and a
 * rotation, each fired as a change under its annotated name.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IRadiusXY;
import com.miremex.objectmodel.elements.graphical.IRotatable;

/**
 * An elliptic wall centred on its position: "Radius X", "Radius Y" (a "Circle" uses Radius X for
 * both), turned by "Rotation".
 */
public class OvalWall extends AbstractWall implements OMOvalWall, IRadiusXY, IRotatable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both radii start at 50, so a new wall is 100 across in each direction.
	 */
	@PropertyName("Radius X")
	private double radiusX = 50;

	@PropertyName("Radius Y")
	private double radiusY = 50;

	@PropertyName("Circle")
	private boolean circle;

	/**
	 * Starts at 0, the float default.
	 */
	@PropertyName("Rotation")
	private float rotation;

	public OvalWall() {
	}

	@Override
	public double getRadiusX() {
		return radiusX;
	}

	public void setRadiusX(double radiusX) {
		double old = this.radiusX;
		this.radiusX = radiusX;
		firePropertyChange("Radius X", old, radiusX);
	}

	@Override
	public double getRadiusY() {
		return radiusY;
	}

	public void setRadiusY(double radiusY) {
		double old = this.radiusY;
		this.radiusY = radiusY;
		firePropertyChange("Radius Y", old, radiusY);
	}

	@Override
	public boolean isCircle() {
		return circle;
	}

	public void setCircle(boolean circle) {
		// Only the flag changes, so the stored Radius Y is kept and applies again once Circle is
		// turned off.
		boolean old = this.circle;
		this.circle = circle;
		firePropertyChange("Circle", old, circle);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}
}
