/*
 * Gives line, polyline and curve a common abstract base whose constructor only subclasses can
 * call.
 */
package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.shapes.AbstractLineStyledShape;

/**
 * Base of the line shapes (line, polyline, curve): points given relative to the position.
 */
public abstract class BaseLine extends AbstractLineStyledShape {

	protected BaseLine() {
	}
}
