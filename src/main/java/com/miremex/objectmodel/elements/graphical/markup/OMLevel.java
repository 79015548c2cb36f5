package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A level of an agent type: it holds the presentation and markup drawn on it.
 */
public interface OMLevel extends OMAbstractMarkupAggregator<OMAbstractLevelElement> {
}
