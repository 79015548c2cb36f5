package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * An oval (or circle) centred at its position.
 */
public class Oval extends AbstractEllipse implements OMOval {

	public Oval() {
	}
}
