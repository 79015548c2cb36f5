/*
 * A fixed-capacity ring buffer of points: add writes just after the newest point and, once full,
 * moves the oldest-point index forward. Readers use logical indexes 0..size-1, which index maps to
 * array slots.
 */
package com.miremex.engine.analysis;

import java.io.Serializable;

/**
 * A series of (x, y) points that keeps the latest ones only: once it holds its capacity, each
 * point added drops the oldest.
 */
public class DataSet implements Serializable {
	private static final long serialVersionUID = 1L;

	private final double[] xs;
	private final double[] ys;
	/** Index of the oldest point in the ring. */
	private int first;
	private int size;

	public DataSet(int capacity) {
		xs = new double[capacity];
		ys = new double[capacity];
	}

	public void add(double x, double y) {
		// With capacity 3, first 0 and size 3, the next add writes slot 0 and first becomes 1, so
		// the old point 0 is dropped.
		int i = (first + size) % xs.length;
		xs[i] = x;
		ys[i] = y;
		if (size < xs.length) {
			size++;
		} else {
			first = (first + 1) % xs.length;
		}
	}

	public int size() {
		return size;
	}

	/** The x of the i-th kept point, the oldest being 0. */
	public double getX(int i) {
		return xs[index(i)];
	}

	public double getY(int i) {
		return ys[index(i)];
	}

	private int index(int i) {
		// Only kept points are reachable; an index outside 0..size-1 throws, even if the array
		// slot holds an old value.
		if (i < 0 || i >= size) {
			throw new IndexOutOfBoundsException(i + " of " + size);
		}
		return (first + i) % xs.length;
	}

	public double getXMin() {
		return extreme(xs, -1);
	}

	public double getXMax() {
		return extreme(xs, 1);
	}

	public double getYMin() {
		return extreme(ys, -1);
	}

	public double getYMax() {
		return extreme(ys, 1);
	}

	/** The smallest (sign -1) or largest (sign 1) kept value; NaN when empty. */
	private double extreme(double[] values, int sign) {
		double r = Double.NaN;
		for (int i = 0; i < size; i++) {
			double v = values[(first + i) % values.length];
			// Multiplying by sign lets one comparison find either the minimum or the maximum; the
			// NaN start is replaced by the first kept value.
			if (Double.isNaN(r) || sign * (v - r) > 0) {
				r = v;
			}
		}
		return r;
	}
}
