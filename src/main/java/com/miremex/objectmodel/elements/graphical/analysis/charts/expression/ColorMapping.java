/*
 * One color condition of a TimeColorChart: a title, a condition code and an ARGB color, each set
 * with a change fired under its annotation name.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;

/**
 * A color band of a time color chart: values for which the condition holds are drawn in the color
 * (ARGB). Its parent is its chart.
 */
public class ColorMapping extends AbstractModelElement implements OMColorMapping {

	/**
	 * setTitle fires with this same name, so a rename must change both strings.
	 */
	@PropertyName("COLOR_MAPPING_TITLE")
	private String title = "";

	@PropertyName("Item Condition")
	private String condition = "";

	/**
	 * The no-argument constructor leaves this at 0, which in ARGB has zero alpha.
	 */
	@PropertyName("Item Color")
	private int color;

	public ColorMapping() {
	}

	/**
	 * Sets the fields directly, so no change events fire during construction.
	 */
	public ColorMapping(String title, String condition, int color) {
		this.title = title;
		this.condition = condition;
		this.color = color;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		firePropertyChange("COLOR_MAPPING_TITLE", old, title);
	}

	/** The code, true for the values of the band. */
	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		String old = this.condition;
		this.condition = condition;
		firePropertyChange("Item Condition", old, condition);
	}

	@Override
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		int old = this.color;
		this.color = color;
		firePropertyChange("Item Color", old, color);
	}
}
