package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * A bus stop beside a road.
 */
public interface OMBusStop extends OMAbstractRoadMarkup {
}
