/*
 * Lists the four sides a legend can take and maps each to the engine's legend place of the same
 * name.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.engine.analysis.Chart;

/**
 * Side of a chart where its legend is placed.
 */
public enum PlaceEnum {
	NORTH, EAST, SOUTH, WEST;

	/** The engine's constant of the same name. */
	public Chart.LegendPlace getEngineObject() {
		return Chart.LegendPlace.valueOf(name());
	}
}
