/*
 * Fixes the intervals once in the constructor; for example, 0..10 in 5 intervals gives width 2.
 * place counts each value straight into them, so values below rangeMin go to below and values
 * above rangeMax reach count only.
 */
package com.miremex.engine.analysis;

/** Histogram data over a fixed range split into equal intervals. */
public class HistogramSimpleData extends HistogramData {
	private static final long serialVersionUID = 1L;

	public HistogramSimpleData(int numberOfIntervals, double rangeMin, double rangeMax, boolean calculateCDF,
			boolean calculatePercentiles, double lowPercent, double highPercent) {
		super(numberOfIntervals, calculateCDF, calculatePercentiles, lowPercent, highPercent);
		start = rangeMin;
		intervalWidth = (rangeMax - rangeMin) / numberOfIntervals;
	}

	@Override
	protected void place(double value) {
		count(value);
	}
}
