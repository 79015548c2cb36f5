/*
 * Adds nothing to AbstractEllipse but the oval type and its object-model interface.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * An oval (or circle) centred at its position.
 */
public class Oval extends AbstractEllipse implements OMOval {
	private static final long serialVersionUID = 1L;

	public Oval() {
	}
}
