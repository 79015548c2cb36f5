/*
 * Stores an ellipse's two radii and its circle flag on top of a filled shape; each setter fires
 * under its property name.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IRadiusXY;

/**
 * An ellipse centred at (x, y) with "Radius X" and "Radius Y"; a "Circle" is drawn with Radius X
 * both ways (Radius Y keeps its value).
 */
public abstract class AbstractEllipse extends AbstractFilledShape implements IRadiusXY {
	private static final long serialVersionUID = 1L;

	/**
	 * Both radii start at 25, so a new ellipse is a circle 50 across even while Circle is false.
	 */
	@PropertyName("Radius X")
	private double radiusX = 25;

	@PropertyName("Radius Y")
	private double radiusY = 25;

	@PropertyName("Circle")
	private boolean circle;

	protected AbstractEllipse() {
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

	/** The vertical radius as set; callers use Radius X instead for a circle. */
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
		// Switching Circle on leaves Radius Y unchanged, so switching it off again brings back the
		// earlier ellipse.
		boolean old = this.circle;
		this.circle = circle;
		firePropertyChange("Circle", old, circle);
	}
}
