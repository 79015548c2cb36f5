package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A rectangular wall.
 */
public interface OMRectangleWall extends OMAbstractMarkup {
}
