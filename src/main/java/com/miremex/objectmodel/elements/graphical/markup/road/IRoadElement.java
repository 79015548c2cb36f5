package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * Road traffic markup (roads, junctions, elements along roads, lane connectors, traffic lights):
 * the first one dropped proposes a scale fit for road traffic.
 */
public interface IRoadElement {
}
