/*
 * Grows its range to fit every value by doubling the interval width and merging neighbouring
 * counts. The number of intervals never changes, and after the two loops in place every value lies
 * inside the range.
 */
package com.miremex.engine.analysis;

/**
 * Histogram data whose range follows the values: the first value sets the start (a multiple of
 * the initial interval width); a value past either end doubles the interval width, joining
 * intervals two by two, until the range holds it. Upwards the start stays; downwards the range
 * grows by its whole length.
 */
public class HistogramSmartData extends HistogramData {
	private static final long serialVersionUID = 1L;

	private boolean started;

	public HistogramSmartData(int numberOfIntervals, double initialIntervalSize, boolean calculateCDF,
			boolean calculatePercentiles, double lowPercent, double highPercent) {
		super(numberOfIntervals, calculateCDF, calculatePercentiles, lowPercent, highPercent);
		intervalWidth = initialIntervalSize;
	}

	@Override
	protected void place(double value) {
		if (!started) {
			started = true;
			// Initial width 1 and a first value of 2.5 give start 2.
			start = Math.floor(value / intervalWidth) * intervalWidth;
		}
		int n = hits.length;
		// With 4 intervals of width 1 from 2, a value of 9 doubles the width once, to 2, giving
		// the range 2 to 10. The >= also pushes out a value equal to the end.
		while (value >= getIntervalStart(n)) {
			rebin(0);
		}
		while (value < start) {
			// The start moves down by the current range length before rebin doubles the width, so
			// the end stays put and the old intervals land in the upper half at (n + i) / 2.
			start -= n * intervalWidth;
			rebin(n);
		}
		count(value);
	}

	/** Doubles the interval width: old interval i goes to (shift + i) / 2. */
	private void rebin(int shift) {
		int[] old = hits;
		hits = new int[old.length];
		for (int i = 0; i < old.length; i++) {
			hits[(shift + i) / 2] += old[i];
		}
		intervalWidth *= 2;
	}
}
