/*
 * Bar growth directions, each mapped by name to the engine's Chart.Direction.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.engine.analysis.Chart;

/**
 * Direction in which the bars of a chart grow.
 */
public enum DirectionEnum {
	UP, DOWN, RIGHT, LEFT;

	/** The engine's constant of the same name. */
	public Chart.Direction getEngineObject() {
		// valueOf throws IllegalArgumentException if the engine has no constant of this name.
		return Chart.Direction.valueOf(name());
	}
}
