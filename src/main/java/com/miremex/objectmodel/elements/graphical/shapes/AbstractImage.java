/*
 * Adds nothing to a box shape and serves as the common base of image shapes.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Base of the picture shapes.
 */
public abstract class AbstractImage extends AbstractBoxShape {

	protected AbstractImage() {
	}
}
