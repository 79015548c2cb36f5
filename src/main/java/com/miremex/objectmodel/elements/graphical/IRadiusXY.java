/*
 * Reads an element's two radii and whether it is drawn as a circle.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * An ellipse-like element with radii ("Radius X", "Radius Y"); a circle uses Radius X for both.
 */
public interface IRadiusXY {
	double getRadiusX();

	double getRadiusY();

	boolean isCircle();
}
