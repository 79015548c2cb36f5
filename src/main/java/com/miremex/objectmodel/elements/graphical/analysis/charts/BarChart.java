/*
 * Bar chart with no state of its own; all settings come from AbstractBarChart.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A bar chart: a bar for each data item, side by side.
 */
public class BarChart extends AbstractBarChart implements OMBarChart {
	public BarChart() {
	}
}
