/*
 * Adds nothing to a box shape and serves as the common base of canvases.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Base of the drawing areas the model paints on at run time.
 */
public abstract class AbstractCanvas extends AbstractBoxShape {

	protected AbstractCanvas() {
	}
}
