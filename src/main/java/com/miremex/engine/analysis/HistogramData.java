/*
 * Keeps running statistics of a stream of values alongside interval counts whose layout subclasses
 * set through start, intervalWidth and place. add drops NaN, updates count, sum, min and max, then
 * hands the value to place, which calls count once the intervals cover it. PDF, CDF and
 * percentiles are computed on demand from hits, below and count. The CDF and percentile getters
 * throw IllegalStateException unless they were enabled at construction.
 */
package com.miremex.engine.analysis;

import java.io.Serializable;

/**
 * Values counted in equal intervals, with their count, mean, minimum and maximum, the probability
 * density (PDF) and cumulative distribution (CDF) per interval, and the low and high percentiles:
 * the value under which the low percent of the values lie, and the one above which the high
 * percent lie. Subclasses decide the intervals.
 */
public abstract class HistogramData implements Serializable {
	private static final long serialVersionUID = 1L;

	protected int[] hits;
	/** Start of the first interval and the width of each. */
	protected double start;
	protected double intervalWidth;
	/** Values under the first interval (those over the last are in count only). */
	protected long below;
	private long count;
	private double sum;
	private double min = Double.NaN;
	private double max = Double.NaN;
	private final boolean calculateCDF;
	private final boolean calculatePercentiles;
	private final double lowPercent;
	private final double highPercent;

	protected HistogramData(int numberOfIntervals, boolean calculateCDF, boolean calculatePercentiles, double lowPercent,
			double highPercent) {
		hits = new int[numberOfIntervals];
		this.calculateCDF = calculateCDF;
		this.calculatePercentiles = calculatePercentiles;
		this.lowPercent = lowPercent;
		this.highPercent = highPercent;
	}

	public void add(double value) {
		if (Double.isNaN(value)) {
			return;
		}
		count++;
		sum += value;
		// The first value sets min and max outright, since both start as NaN and Math.min or
		// Math.max with a NaN argument stays NaN.
		min = count == 1 ? value : Math.min(min, value);
		max = count == 1 ? value : Math.max(max, value);
		place(value);
	}

	/** Counts the value in its interval, or in below. */
	protected abstract void place(double value);

	/** Counts a value in the current intervals. */
	protected final void count(double value) {
		if (value < start) {
			below++;
		} else if (value <= getIntervalStart(hits.length)) {
			// A value exactly at the end would index hits.length, so it is clamped into the last
			// interval: start 0, width 2 and 5 intervals put 10 in interval 4.
			hits[Math.min((int) ((value - start) / intervalWidth), hits.length - 1)]++;
		}
	}

	public int getNumberOfIntervals() {
		return hits.length;
	}

	public double getIntervalStart(int i) {
		return start + i * intervalWidth;
	}

	public double getIntervalWidth() {
		return intervalWidth;
	}

	public int getHits(int i) {
		return hits[i];
	}

	public long count() {
		return count;
	}

	public double mean() {
		return count == 0 ? Double.NaN : sum / count;
	}

	public double min() {
		return min;
	}

	public double max() {
		return max;
	}

	/** The share of all values that lie in interval i. */
	public double getPDF(int i) {
		return count == 0 ? 0 : (double) hits[i] / count;
	}

	public boolean isCDFCalculated() {
		return calculateCDF;
	}

	/** The share of all values under the end of interval i. */
	public double getCDF(int i) {
		if (!calculateCDF) {
			throw new IllegalStateException("The CDF is not calculated");
		}
		// Values under the first interval lie below every interval's end, so they are always
		// included.
		long n = below;
		for (int k = 0; k <= i; k++) {
			n += hits[k];
		}
		return count == 0 ? 0 : (double) n / count;
	}

	public boolean isPercentilesCalculated() {
		return calculatePercentiles;
	}

	/** The value under which the low percent (a share, 0.1 = 10 %) of the values lie. */
	public double getPercentLow() {
		return quantile(lowPercent);
	}

	/** The value above which the high percent of the values lie. */
	public double getPercentHigh() {
		return quantile(1 - highPercent);
	}

	/** The value under which the share p of the values lie, linear inside its interval. */
	private double quantile(double p) {
		if (!calculatePercentiles) {
			throw new IllegalStateException("The percentiles are not calculated");
		}
		double wanted = p * count;
		double n = below;
		if (count == 0 || wanted <= n) {
			return start;
		}
		for (int i = 0; i < hits.length; i++) {
			// An empty interval is never chosen here, because if n alone reached wanted, the
			// previous step would already have returned. Example: start 0, width 1, hits 4, 4, 2
			// and p 0.5 give wanted 5 and return 1 + 1 × 1 / 4 = 1.25.
			if (n + hits[i] >= wanted) {
				return getIntervalStart(i) + intervalWidth * (wanted - n) / hits[i];
			}
			n += hits[i];
		}
		// Reached only when values above the last interval make up more than the share 1 − p; the
		// answer is then the end of the range.
		return getIntervalStart(hits.length);
	}
}
