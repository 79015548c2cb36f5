/*
 * Adds to the time chart settings an ordered list of color conditions, a default color and an
 * owned Bars part. Conditions change through add, remove and set, which pass the list and an event
 * name to inherited helpers. The getter returns a copy, so the order can only be changed through
 * those methods. clone gives the copy its own Bars and its own conditions.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Bars;

import java.util.ArrayList;
import java.util.List;

/**
 * Each series as a bar over time colored by the first of its color conditions that holds, else by
 * the default color (ARGB).
 */
public class TimeColorChart extends AbstractTimeChart implements OMTimeColorChart {

	public static final String CONDITION_ADDED = "Colored Condition Expression Added";
	public static final String CONDITION_REMOVED = "Colored Condition Expression Removed";

	static {
		// The superclass is initialized first, so AbstractTimeChart's series events reach
		// itemEvents before these two.
		itemEvents(CONDITION_ADDED, CONDITION_REMOVED);
	}

	@PropertyName(CONDITION_ADDED)
	private List<ColorMapping> colorConditionExpressions = new ArrayList<>();

	/**
	 * 0xFFC0C0C0 is opaque grey (alpha FF, red, green and blue C0); as a Java int it is negative,
	 * because the alpha byte sets the sign bit.
	 */
	@PropertyName("Default Color")
	private Integer defaultColor = 0xFFC0C0C0;
	private Bars bars = own(new Bars());

	public TimeColorChart() {
	}

	public Bars getBars() {
		return bars;
	}

	/** The color conditions in order (a copy). */
	public List<ColorMapping> getColorConditionExpressions() {
		return new ArrayList<>(colorConditionExpressions);
	}

	public void setColorConditionExpressions(List<ColorMapping> mappings) {
		setItems(colorConditionExpressions, mappings, CONDITION_ADDED);
	}

	public void addColorConditionExpression(ColorMapping mapping) {
		addItem(colorConditionExpressions, mapping, CONDITION_ADDED);
	}

	public void removeColorConditionExpression(ColorMapping mapping) {
		removeItem(colorConditionExpressions, mapping, CONDITION_REMOVED);
	}

	public Integer getDefaultColor() {
		return defaultColor;
	}

	public void setDefaultColor(Integer defaultColor) {
		Integer old = this.defaultColor;
		this.defaultColor = defaultColor;
		firePropertyChange("Default Color", old, defaultColor);
	}

	@Override
	public TimeColorChart clone() {
		TimeColorChart copy = (TimeColorChart) super.clone();
		// own is called on copy so the cloned Bars belong to the copy and not to the original
		// chart.
		copy.bars = copy.own((Bars) bars.clone());
		copy.colorConditionExpressions = copyItems(colorConditionExpressions, copy);
		return copy;
	}
}
