/*
 * Lets callers read the label format of AbstractTimeChart and TimePlot alike.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.TimeLabelFormatEnum;

/**
 * A chart with a time axis: a window of recent time, labelled in a format.
 */
public interface ITimeChart {
	TimeLabelFormatEnum getLabelFormat();
}
