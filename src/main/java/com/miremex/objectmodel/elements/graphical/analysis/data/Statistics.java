/*
 * Keeps the expression whose values are summarised, empty by default; its setter fires a Value
 * Expression change with the old and new text.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * Statistics of the values of a code (count, mean, deviation, minimum, maximum).
 */
public class Statistics extends AbstractDataElement implements OMStatistics {

	@PropertyName("Value Expression")
	private String valueExpression = "";
	public Statistics() {
	}

	public String getValueExpression() {
		return valueExpression;
	}

	/**
	 * Stores, then fires, in the same order as the other data elements.
	 */
	public void setValueExpression(String valueExpression) {
		String old = this.valueExpression;
		this.valueExpression = valueExpression;
		firePropertyChange("Value Expression", old, valueExpression);
	}
}
