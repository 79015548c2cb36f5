package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

/**
 * Side of a chart where its legend is placed.
 */
public enum PlaceEnum {
	NORTH, EAST, SOUTH, WEST
}
