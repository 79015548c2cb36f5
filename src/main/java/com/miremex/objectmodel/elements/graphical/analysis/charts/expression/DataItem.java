/*
 * Bar, stack or pie item with no value code: its constructor always passes an empty string for it.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

/**
 * An item of a bar, stack or pie chart: one value given by its expression.
 */
public class DataItem extends ColoredExpression {
	public DataItem() {
	}

	public DataItem(String title, String expression, int color) {
		super(title, expression, "", color);
	}
}
