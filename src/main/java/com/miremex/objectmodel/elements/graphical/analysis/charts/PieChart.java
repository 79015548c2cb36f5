/*
 * Pie chart with no state of its own; its settings come from AbstractOrdinaryChart.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A pie chart: a slice for each data item, in proportion to its value.
 */
public class PieChart extends AbstractOrdinaryChart implements OMPieChart {
	public PieChart() {
	}
}
