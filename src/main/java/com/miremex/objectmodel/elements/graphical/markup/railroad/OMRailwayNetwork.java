package com.miremex.objectmodel.elements.graphical.markup.railroad;

/**
 * The railway network under the name the Python API knows it by ("RailwayNetwork").
 */
public interface OMRailwayNetwork extends OMRailyard {
}
