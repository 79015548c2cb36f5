/*
 * Extends Rectangle with a corner radius that starts at 10 and is kept as a bound "Radius"
 * property.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A rectangle with rounded corners of radius "Radius" (at most half of each side when drawn).
 */
public class RoundRectangle extends Rectangle implements OMRoundRectangle {

	@PropertyName("Radius")
	private double arcRadius = 10;

	public RoundRectangle() {
	}

	public double getArcRadius() {
		return arcRadius;
	}

	/**
	 * The radius is not limited here. Any value, even one larger than half a side, is stored and
	 * fired as given.
	 */
	public void setArcRadius(double arcRadius) {
		double old = this.arcRadius;
		this.arcRadius = arcRadius;
		firePropertyChange("Radius", old, arcRadius);
	}
}
