/*
 * Lists the marks a plotted line can show at its points and maps each to the engine's point style
 * of the same name.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.engine.analysis.Chart2DPlot;

/**
 * Mark drawn at each point of a plotted line.
 */
public enum PointStyleEnum {
	NONE, SQUARE, CIRCLE, TRIANGLE;

	/** The engine's constant of the same name. */
	public Chart2DPlot.PointStyle getEngineObject() {
		return Chart2DPlot.PointStyle.valueOf(name());
	}
}
