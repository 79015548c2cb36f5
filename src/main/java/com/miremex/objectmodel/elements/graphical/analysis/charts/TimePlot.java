/*
 * Plot with a time axis: it keeps its own time window code and label format, with the same
 * property names and defaults as AbstractTimeChart, plus a flag for filling under the lines.
 * getLabelFormat satisfies ITimeChart. Every setter fires a change under its field's annotation
 * name.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.TimeLabelFormatEnum;

/**
 * A plot of values over time: the last time window (the value of its code) is shown, the area
 * under the lines optionally filled.
 */
public class TimePlot extends AbstractPlot implements OMTimePlot, ITimeChart {

	/**
	 * The window is a code string, "100" by default; nothing here parses or checks it.
	 */
	@PropertyName("Time Window")
	private String timeWindowExpression = "100";

	@PropertyName("Time Label Format")
	private TimeLabelFormatEnum labelFormat = TimeLabelFormatEnum.MODEL_TIME;

	/**
	 * False by default, so the area under the lines starts unfilled.
	 */
	@PropertyName("Fill Area Under Line")
	private boolean fillAreaUnderLine;
	public TimePlot() {
	}

	public String getTimeWindowExpression() {
		return timeWindowExpression;
	}

	public void setTimeWindowExpression(String timeWindowExpression) {
		String old = this.timeWindowExpression;
		this.timeWindowExpression = timeWindowExpression;
		firePropertyChange("Time Window", old, timeWindowExpression);
	}

	public TimeLabelFormatEnum getLabelFormat() {
		return labelFormat;
	}

	public void setLabelFormat(TimeLabelFormatEnum labelFormat) {
		TimeLabelFormatEnum old = this.labelFormat;
		this.labelFormat = labelFormat;
		firePropertyChange("Time Label Format", old, labelFormat);
	}

	public boolean isFillAreaUnderLine() {
		return fillAreaUnderLine;
	}

	public void setFillAreaUnderLine(boolean fillAreaUnderLine) {
		boolean old = this.fillAreaUnderLine;
		this.fillAreaUnderLine = fillAreaUnderLine;
		firePropertyChange("Fill Area Under Line", old, fillAreaUnderLine);
	}
}
