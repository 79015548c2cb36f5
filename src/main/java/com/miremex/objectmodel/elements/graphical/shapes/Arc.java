/*
 * Holds an arc's start angle and sweep, in degrees, as observable properties; each setter stores
 * the new value and then fires a change event under the property's display name, with the old and
 * new values.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A part of an ellipse centred at its position: from "Start Angle" over "Angle" degrees. With a
 * fill colour it is drawn as a pie.
 */
public class Arc extends AbstractEllipse implements OMArc {

	@PropertyName("Start Angle")
	private double startAngle;

	@PropertyName("Angle")
	private double angle = 90;

	public Arc() {
		// A new arc starts with no fill, so it is drawn as an open curve and not as a pie until a
		// fill colour is set.
		setFillColor(null);
	}

	public double getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(double startAngle) {
		double old = this.startAngle;
		this.startAngle = startAngle;
		firePropertyChange("Start Angle", old, startAngle);
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		double old = this.angle;
		this.angle = angle;
		firePropertyChange("Angle", old, angle);
	}
}
