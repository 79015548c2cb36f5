package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A path of a network, between nodes or other paths.
 */
public interface OMPath extends OMAbstractMarkup {
}
