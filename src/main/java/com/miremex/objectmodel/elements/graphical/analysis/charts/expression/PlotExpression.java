/*
 * Plot line item: a flag picks between one data set code and a pair of codes, with the horizontal
 * code kept here and the vertical code kept as the inherited value code. Line width and point
 * style set how the line is drawn. Every setter fires a change under its field's annotation name.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PointStyleEnum;

/**
 * A line of a plot: a data set (its expression) or, with "expression 2", a pair of codes for the
 * horizontal and vertical values (the horizontal one and the value expression); drawn with a line
 * width and point marks.
 */
public class PlotExpression extends ColoredExpression {

	/**
	 * False by default, and the constructor does not set it, so a line built with both codes still
	 * reads as a data set until setExpression2(true) is called.
	 */
	@PropertyName("Item Two Expressions")
	private boolean expression2;

	@PropertyName("Item Horizontal Expression")
	private String horizontalExpression = "";

	@PropertyName("Item Line Width")
	private double lineWidth = 1;

	/**
	 * Starts as NONE and is not set by the constructor.
	 */
	@PropertyName("Item Point Style")
	private PointStyleEnum pointStyle = PointStyleEnum.NONE;

	public PlotExpression() {
	}

	/**
	 * valueExpression and color go to ColoredExpression; lineWidth stays at 1.
	 */
	public PlotExpression(String title, String expression, String valueExpression, String horizontalExpression, int color) {
		super(title, expression, valueExpression, color);
		this.horizontalExpression = horizontalExpression;
	}

	/** Whether the line is given by two expressions rather than by a data set. */
	public boolean isExpression2() {
		return expression2;
	}

	public void setExpression2(boolean expression2) {
		boolean old = this.expression2;
		this.expression2 = expression2;
		firePropertyChange("Item Two Expressions", old, expression2);
	}

	public String getHorizontalExpression() {
		return horizontalExpression;
	}

	public void setHorizontalExpression(String horizontalExpression) {
		String old = this.horizontalExpression;
		this.horizontalExpression = horizontalExpression;
		firePropertyChange("Item Horizontal Expression", old, horizontalExpression);
	}

	public double getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Item Line Width", old, lineWidth);
	}

	public PointStyleEnum getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyleEnum pointStyle) {
		PointStyleEnum old = this.pointStyle;
		this.pointStyle = pointStyle;
		firePropertyChange("Item Point Style", old, pointStyle);
	}
}
