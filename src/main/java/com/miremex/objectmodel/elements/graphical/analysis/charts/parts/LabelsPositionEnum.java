/*
 * Names where a chart axis puts its labels and maps each constant to the engine's grid position of
 * the same name.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.engine.analysis.Chart;

/**
 * Where the labels of an axis of a chart go: none, or a side of the chart area.
 */
public enum LabelsPositionEnum {
	NONE, LEFT, RIGHT, TOP, BOTTOM;

	/** The engine's constant of the same name. */
	public Chart.GridPosition getEngineObject() {
		// Enum.valueOf throws IllegalArgumentException if the engine has no constant with this
		// name.
		return Chart.GridPosition.valueOf(name());
	}
}
