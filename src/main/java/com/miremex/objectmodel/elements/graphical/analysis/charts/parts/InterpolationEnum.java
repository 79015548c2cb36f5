/*
 * Line joining modes, each mapped by name to the engine's Chart2DPlot.Interpolation.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.engine.analysis.Chart2DPlot;

/**
 * How the points of a plotted line are joined: straight lines or steps.
 */
public enum InterpolationEnum {
	LINEAR, STEP;

	/** The engine's constant of the same name. */
	public Chart2DPlot.Interpolation getEngineObject() {
		// valueOf throws IllegalArgumentException when no engine constant has this name.
		return Chart2DPlot.Interpolation.valueOf(name());
	}
}
