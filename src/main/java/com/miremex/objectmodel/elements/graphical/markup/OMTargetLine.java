package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A line pedestrians appear at or head for.
 */
public interface OMTargetLine extends OMAbstractMarkup {
}
