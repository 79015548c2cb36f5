package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * A line a traffic light controls: a stopline or a lane connector.
 */
public interface ITrafficLightLine {
}
