/*
 * Adds to DynamicVariable the stock's size, color, equation style, initial value code and custom
 * equations for array elements. getFormula joins the initial value with the stored formula
 * according to the equation style, so a caller reading a stock's formula gets both parts. clone
 * extends DynamicVariable's copy with its own list of custom expressions.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IResizable;

import java.util.ArrayList;
import java.util.List;

/**
 * A stock of system dynamics: it accumulates its incoming flows less its outgoing ones, starting
 * from its initial value (classic style); in custom style its formula gives its derivative.
 */
public class StockVariable extends DynamicVariable implements OMStockVariable, IResizable {

	/**
	 * A new stock is 50 wide and 30 high; the setters accept any double.
	 */
	@PropertyName("Width")
	private double width = 50;

	@PropertyName("Height")
	private double height = 30;

	@PropertyName("Color")
	private Integer color;

	@PropertyName("Equation Style")
	private EquationStyleEnum equationStyle = EquationStyleEnum.classic;

	@PropertyName("Initial Value")
	private String initialValue = "";

	@PropertyName("Custom Expressions")
	private List<CustomExpression> customExpressions = new ArrayList<>();

	public StockVariable() {
	}

	@Override
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	@Override
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}

	/** ARGB, or null for the default colors. */
	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("Color", old, color);
	}

	@Override
	public EquationStyleEnum getEquationStyle() {
		return equationStyle;
	}

	public void setEquationStyle(EquationStyleEnum equationStyle) {
		EquationStyleEnum old = this.equationStyle;
		this.equationStyle = equationStyle;
		firePropertyChange("Equation Style", old, equationStyle);
	}

	public String getInitialValue() {
		return initialValue;
	}

	public void setInitialValue(String initialValue) {
		String old = this.initialValue;
		this.initialValue = initialValue;
		firePropertyChange("Initial Value", old, initialValue);
	}

	/** The custom equations of elements of an array stock (a copy). */
	public List<CustomExpression> getCustomExpressions() {
		return new ArrayList<>(customExpressions);
	}

	public void setCustomExpressions(List<CustomExpression> customExpressions) {
		// old is taken before replacement and the event carries another copy, so listeners cannot
		// change the stored list.
		List<CustomExpression> old = getCustomExpressions();
		this.customExpressions = new ArrayList<>(customExpressions);
		firePropertyChange("Custom Expressions", old, getCustomExpressions());
	}

	/** The code the stock's value depends on: its initial value, and in custom style its formula too. */
	@Override
	public String getFormula() {
		// With initial value "100" and formula "inflow - outflow", custom style gives "100\ninflow
		// - outflow" and classic style just "100", without reading the stored formula; setFormula
		// stores it in either style.
		return equationStyle == EquationStyleEnum.custom ? initialValue + "\n" + super.getFormula() : initialValue;
	}

	@Override
	public StockVariable clone() {
		StockVariable copy = (StockVariable) super.clone();
		// The CustomExpression objects are immutable and stay shared; only the list is new.
		copy.customExpressions = new ArrayList<>(customExpressions);
		return copy;
	}
}
