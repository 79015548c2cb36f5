/*
 * A mutable holder of one number, 0 until set, that item charts read again each time they draw.
 */
package com.miremex.engine.analysis;

import java.io.Serializable;

/** One value shown by a chart of items (bar, stack and pie charts). */
public class DataItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private double value;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
