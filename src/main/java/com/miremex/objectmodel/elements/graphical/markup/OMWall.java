package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A wall drawn through points.
 */
public interface OMWall extends OMAbstractMarkup {
}
