/*
 * Holds the settings of a one-dimensional histogram. These are the value expression and the
 * interval count; either autodetected bounds with an initial interval size, or a fixed range from
 * two expression strings; and switches for the cumulative distribution and for low and high
 * percentiles. Each setter stores the value and then fires a change, with the old and new values,
 * under the name in the field's PropertyName annotation. Nothing here evaluates the expressions or
 * checks that the settings agree.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * The distribution of the values of a code over a number of intervals: over a fixed range (the
 * values of two codes) or, with autodetection, over intervals of an initial size that grow to
 * hold the values; optionally with the cumulative distribution and the low and high percentiles.
 */
public class HistogramData extends AbstractDataElement implements OMHistogramData {

	@PropertyName("Value Expression")
	private String valueExpression = "";

	@PropertyName("Number Of Intervals")
	private int numberOfIntervals = 10;

	@PropertyName("Min Max Autodetect")
	private boolean minMaxAutodetect = true;

	@PropertyName("Initial Interval Size")
	private String initialIntervalSize = "0.1";

	@PropertyName("Range Min Code")
	private String rangeMinExpression = "0";

	@PropertyName("Range Max Code")
	private String rangeMaxExpression = "1";

	@PropertyName("Calculate CDF")
	private boolean calculateCDF;

	@PropertyName("Calculate Percentiles")
	private boolean calculatePercentiles;

	@PropertyName("Low Percent")
	private double lowPercent = 10;

	@PropertyName("High Percent")
	private double highPercent = 90;
	public HistogramData() {
	}

	public String getValueExpression() {
		return valueExpression;
	}

	public void setValueExpression(String valueExpression) {
		String old = this.valueExpression;
		this.valueExpression = valueExpression;
		firePropertyChange("Value Expression", old, valueExpression);
	}

	public int getNumberOfIntervals() {
		return numberOfIntervals;
	}

	public void setNumberOfIntervals(int numberOfIntervals) {
		int old = this.numberOfIntervals;
		this.numberOfIntervals = numberOfIntervals;
		firePropertyChange("Number Of Intervals", old, numberOfIntervals);
	}

	public boolean isMinMaxAutodetect() {
		return minMaxAutodetect;
	}

	/**
	 * Changing the mode leaves the range and interval size settings as they are, so switching back
	 * restores them.
	 */
	public void setMinMaxAutodetect(boolean minMaxAutodetect) {
		boolean old = this.minMaxAutodetect;
		this.minMaxAutodetect = minMaxAutodetect;
		firePropertyChange("Min Max Autodetect", old, minMaxAutodetect);
	}

	public String getInitialIntervalSize() {
		return initialIntervalSize;
	}

	public void setInitialIntervalSize(String initialIntervalSize) {
		String old = this.initialIntervalSize;
		this.initialIntervalSize = initialIntervalSize;
		firePropertyChange("Initial Interval Size", old, initialIntervalSize);
	}

	public String getRangeMinExpression() {
		return rangeMinExpression;
	}

	public void setRangeMinExpression(String rangeMinExpression) {
		String old = this.rangeMinExpression;
		this.rangeMinExpression = rangeMinExpression;
		firePropertyChange("Range Min Code", old, rangeMinExpression);
	}

	public String getRangeMaxExpression() {
		return rangeMaxExpression;
	}

	public void setRangeMaxExpression(String rangeMaxExpression) {
		String old = this.rangeMaxExpression;
		this.rangeMaxExpression = rangeMaxExpression;
		firePropertyChange("Range Max Code", old, rangeMaxExpression);
	}

	public boolean isCalculateCDF() {
		return calculateCDF;
	}

	public void setCalculateCDF(boolean calculateCDF) {
		boolean old = this.calculateCDF;
		this.calculateCDF = calculateCDF;
		firePropertyChange("Calculate CDF", old, calculateCDF);
	}

	public boolean isCalculatePercentiles() {
		return calculatePercentiles;
	}

	public void setCalculatePercentiles(boolean calculatePercentiles) {
		boolean old = this.calculatePercentiles;
		this.calculatePercentiles = calculatePercentiles;
		firePropertyChange("Calculate Percentiles", old, calculatePercentiles);
	}

	public double getLowPercent() {
		return lowPercent;
	}

	public void setLowPercent(double lowPercent) {
		double old = this.lowPercent;
		this.lowPercent = lowPercent;
		firePropertyChange("Low Percent", old, lowPercent);
	}

	public double getHighPercent() {
		return highPercent;
	}

	public void setHighPercent(double highPercent) {
		double old = this.highPercent;
		this.highPercent = highPercent;
		firePropertyChange("High Percent", old, highPercent);
	}
}
