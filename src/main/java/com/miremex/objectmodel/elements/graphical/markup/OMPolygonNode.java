package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A polygonal node of a network.
 */
public interface OMPolygonNode extends OMAbstractMarkup {
}
