package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A rectangular node of a network.
 */
public interface OMRectangleNode extends OMAbstractMarkup {
}
