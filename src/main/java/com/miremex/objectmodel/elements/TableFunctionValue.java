/*
 * Stores one immutable, serializable point of a table function.
 */
package com.miremex.objectmodel.elements;

/**
 * One point of a table function: argument and value.
 */
public class TableFunctionValue implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both fields are final, so a point is never edited in place; to change a table, its points
	 * are replaced.
	 */
	private final double argument;
	private final double value;

	public TableFunctionValue(double argument, double value) {
		this.argument = argument;
		this.value = value;
	}

	public double getArgument() {
		return argument;
	}

	public double getValue() {
		return value;
	}
}
