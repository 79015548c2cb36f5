/*
 * Holds one immutable schedule entry: its start, its end and its value.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * An entry of a schedule: from start to end (in the schedule's time units; equal for an exact
 * time) it gives value.
 */
public class Interval implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The fields are final and set only in the constructor, and nothing checks that start is at
	 * most end.
	 */
	private final long start;
	private final long end;
	private final double value;

	public Interval(long start, long end, double value) {
		this.start = start;
		this.end = end;
		this.value = value;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public double getValue() {
		return value;
	}
}
