/*
 * Adds a control-point flag to Polyline, kept as a bound property.
 */
package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;

/**
 * A polyline drawn as a smooth curve; with "Conrol Points" on, its points are Bezier vertices
 * (0, 3, 6, ...) with two control points between each pair.
 */
public class Curve extends Polyline implements OMCurve, IControlPoints {

	/**
	 * With the flag on, seven points give Bezier vertices 0, 3 and 6, with control points 1, 2 and
	 * 4, 5 between them.
	 */
	@PropertyName("Conrol Points")
	private boolean controlPoints;

	public Curve() {
	}

	@Override
	public boolean isControlPoints() {
		return controlPoints;
	}

	public void setControlPoints(boolean controlPoints) {
		boolean old = this.controlPoints;
		this.controlPoints = controlPoints;
		// The event name must match the @PropertyName string exactly as spelled there.
		firePropertyChange("Conrol Points", old, controlPoints);
	}
}
