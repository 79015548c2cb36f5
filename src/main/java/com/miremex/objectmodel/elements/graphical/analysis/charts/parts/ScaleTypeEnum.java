/*
 * Picks automatic or fixed scaling for a chart value axis and maps it to the engine's scale type
 * of the same name.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.engine.analysis.Chart;

/**
 * How a value scale of a chart is set: fitted to the data, or fixed bounds.
 */
public enum ScaleTypeEnum {
	AUTO, FIXED;

	/** The engine's constant of the same name. */
	public Chart.ScaleType getEngineObject() {
		return Chart.ScaleType.valueOf(name());
	}
}
