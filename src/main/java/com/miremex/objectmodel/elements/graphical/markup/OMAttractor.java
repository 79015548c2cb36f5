package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A point inside an area that agents head for.
 */
public interface OMAttractor extends OMAbstractMarkup {
}
