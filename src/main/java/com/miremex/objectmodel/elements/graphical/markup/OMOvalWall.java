package com.miremex.objectmodel.elements.graphical.markup;

/**
 * An elliptic wall.
 */
public interface OMOvalWall extends OMAbstractMarkup {
}
