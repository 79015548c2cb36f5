package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A pathway pedestrians walk along.
 */
public interface OMPathway extends OMAbstractMarkup {
}
