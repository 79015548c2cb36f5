/*
 * Counts 2D points in a fixed grid and derives, for each column, the y below which a given share
 * of that column's points lie. The y is interpolated linearly inside the cell where that share is
 * reached. add is the only mutator, and getMaxHits and getEnvelope rescan the grid on every call.
 */
package com.miremex.engine.analysis;

import java.io.Serializable;

/**
 * Points (x, y) counted in the cells of a grid of equal intervals over fixed ranges, and the
 * envelopes: for each share e and each column, the y under which the share e of the column's
 * points lie.
 */
public class Histogram2DData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int[][] hits;
	private final double xMin, xMax, yMin, yMax;
	private final double[] envelopes;
	private long count;

	public Histogram2DData(int horizontalIntervals, double xMin, double xMax, int verticalIntervals, double yMin,
			double yMax, double[] envelopes) {
		hits = new int[horizontalIntervals][verticalIntervals];
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
		// The shares are copied, so later changes to the caller's array do not move the envelopes.
		this.envelopes = envelopes.clone();
	}

	/** Counts the point; one outside the ranges falls in no cell. */
	public void add(double x, double y) {
		count++;
		int i = cell(x, xMin, xMax, hits.length);
		int j = cell(y, yMin, yMax, hits[0].length);
		if (i >= 0 && j >= 0) {
			hits[i][j]++;
		}
	}

	private static int cell(double v, double min, double max, int n) {
		if (v < min || v > max) {
			return -1;
		}
		// Scales v to 0..n and truncates. v equal to max would give n, so it is clamped into the
		// last cell: a range of 0..10 with 5 cells puts 10 in cell 4.
		return Math.min((int) ((v - min) / (max - min) * n), n - 1);
	}

	public long count() {
		return count;
	}

	public int getHorizontalIntervals() {
		return hits.length;
	}

	public int getVerticalIntervals() {
		return hits[0].length;
	}

	public double getXMin() {
		return xMin;
	}

	public double getXMax() {
		return xMax;
	}

	public double getYMin() {
		return yMin;
	}

	public double getYMax() {
		return yMax;
	}

	public int getHits(int i, int j) {
		return hits[i][j];
	}

	public int getMaxHits() {
		int m = 0;
		for (int[] column : hits) {
			for (int h : column) {
				m = Math.max(m, h);
			}
		}
		return m;
	}

	public int getEnvelopesCount() {
		return envelopes.length;
	}

	/** The y under which the share envelopes[k] of column i's points lie; NaN for an empty column. */
	public double getEnvelope(int k, int i) {
		int[] column = hits[i];
		long total = 0;
		for (int h : column) {
			total += h;
		}
		if (total == 0) {
			return Double.NaN;
		}
		// Example: column hits 2, 6, 2 over 0..30 (cell height 10) with share 0.5 give total 10
		// and wanted 5. Cell 0 reaches 2 and cell 1 reaches 8, so the result is 0 + 10 × (1 + 3 /
		// 6) = 15.
		double wanted = envelopes[k] * total;
		double height = (yMax - yMin) / column.length;
		double n = 0;
		for (int j = 0; j < column.length; j++) {
			// Empty cells are never chosen, which also keeps the division by column[j] away from
			// zero.
			if (column[j] > 0 && n + column[j] >= wanted) {
				return yMin + height * (j + (wanted - n) / column[j]);
			}
			n += column[j];
		}
		return yMax;
	}
}
