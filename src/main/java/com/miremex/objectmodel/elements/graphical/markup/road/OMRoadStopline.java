package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * A stopline across lanes of a road.
 */
public interface OMRoadStopline extends OMAbstractRoadMarkup {
}
