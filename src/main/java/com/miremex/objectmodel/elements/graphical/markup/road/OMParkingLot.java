package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * A parking lot beside a road.
 */
public interface OMParkingLot extends OMAbstractRoadMarkup {
}
