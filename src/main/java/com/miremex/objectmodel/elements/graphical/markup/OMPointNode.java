package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A point node of a network.
 */
public interface OMPointNode extends OMAbstractMarkup {
	/** The radius of the node (pixels). */
	double getRadius();
}
