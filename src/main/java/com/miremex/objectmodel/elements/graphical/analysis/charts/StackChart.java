/*
 * Stack chart with no state of its own; its settings come from AbstractBarChart.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A stack chart: the data items stacked in one bar.
 */
public class StackChart extends AbstractBarChart implements OMStackChart {
	public StackChart() {
	}
}
