/*
 * Lets drawing code ask whether a point list is a Bezier path; for example, 7 points give vertices
 * 0, 3 and 6, with control points 1, 2 and 4, 5.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A point-list element that can be drawn through Bezier control points ("Conrol Points"): then
 * every third point (0, 3, 6, ...) is a vertex and the two between are its control points.
 */
public interface IControlPoints {
	boolean isControlPoints();
}
