/*
 * Base of chart items: adds an ARGB color and a value code to Expression's title and expression,
 * each setter firing a change under its field's annotation name.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.PropertyName;

/**
 * An item of a chart: a title, the code of its data, a second code (the value of a time chart's
 * item) and its color (ARGB). Its parent is its chart.
 */
public class ColoredExpression extends Expression {

	/**
	 * HistogramExpression reads this value back as its density color.
	 */
	@PropertyName("Item Color")
	private int color;

	@PropertyName("Item Value Expression")
	private String valueExpression = "";

	public ColoredExpression() {
	}

	/**
	 * The title and expression go to Expression's constructor; the other fields are set directly,
	 * so no change events fire during construction.
	 */
	public ColoredExpression(String title, String expression, String valueExpression, int color) {
		super(title, expression);
		this.valueExpression = valueExpression;
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		int old = this.color;
		this.color = color;
		firePropertyChange("Item Color", old, color);
	}

	public String getValueExpression() {
		return valueExpression;
	}

	public void setValueExpression(String valueExpression) {
		String old = this.valueExpression;
		this.valueExpression = valueExpression;
		firePropertyChange("Item Value Expression", old, valueExpression);
	}
}
