/*
 * Position accessors in doubles, with point-based forms that mirror the separate x and y
 * accessors.
 */
package com.miremex.graphicaleditor.editable;

import org.eclipse.draw2d.geometry.Point;

/**
 * An editable with a position in the editor's (absolute) coordinates.
 */
public interface IPositionable {
	double getX();
	void setX(double x);
	double getY();
	void setY(double y);
	/** The position as a new point (a PrecisionPoint where the position is fractional). */
	Point getPosition();
	void setPosition(Point position);
	/**
	 * Double form, so fractional positions are kept without wrapping them in a PrecisionPoint.
	 */
	void setPosition(double x, double y);
}
