/*
 * Keeps a point's exact double coordinates beside the inherited integer ones. Every write goes
 * through setX and setY, which store the exact value and then re-derive the integer field with
 * GMath3D.doubleToInteger, so the two stay in step. The getters and the OMPoint methods all return
 * the exact values.
 */
package com.miremex.objectmodel.elements.geometry;

import com.miremex.objectmodel.elements.geometry3d.GMath3D;

/**
 * Point with double coordinates (the counterpart of draw2d's PrecisionPoint). The inherited
 * integer x and y always hold the rounded-down precise values.
 */
public class GPrecisionPoint extends GPoint implements OMPoint2D {
	private static final long serialVersionUID = 1L;

	private double preciseX;
	private double preciseY;

	public GPrecisionPoint() {
	}

	public GPrecisionPoint(double x, double y) {
		setPreciseLocation(x, y);
	}

	public GPrecisionPoint(OMPoint p) {
		setPreciseLocation(p.preciseX(), p.preciseY());
	}

	@Override
	public double preciseX() {
		return preciseX;
	}

	@Override
	public double preciseY() {
		return preciseY;
	}

	@Override
	public double getX() {
		return preciseX;
	}

	@Override
	public double getY() {
		return preciseY;
	}

	@Override
	public void setX(double x) {
		preciseX = x;
		// Example: setX(-0.5) stores -0.5 and sets x to -1, since floor(-0.4999999990) is -1.
		this.x = GMath3D.doubleToInteger(x);
	}

	@Override
	public void setY(double y) {
		preciseY = y;
		this.y = GMath3D.doubleToInteger(y);
	}

	@Override
	public GPrecisionPoint setPreciseLocation(double x, double y) {
		setX(x);
		setY(y);
		return this;
	}

	public GPrecisionPoint setPreciseLocation(OMPoint p) {
		return setPreciseLocation(p.preciseX(), p.preciseY());
	}

	public GPrecisionPoint setLocation(OMPoint p) {
		return setPreciseLocation(p.preciseX(), p.preciseY());
	}

	@Override
	public GPrecisionPoint translate(double dx, double dy) {
		// Adds to the exact values, not the integers: moving from 0 by 0.4 twice gives 0.8 while x
		// stays 0.
		return setPreciseLocation(preciseX + dx, preciseY + dy);
	}
}
