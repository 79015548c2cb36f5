/*
 * A canvas element that adds no fields or behaviour of its own to its base class.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A rectangular area the model draws on at run time.
 */
public class Canvas extends AbstractCanvas implements OMCanvas {

	public Canvas() {
	}
}
