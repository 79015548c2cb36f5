/*
 * Stores the two expression strings that a data set is built from. Both are empty by default, and
 * each setter fires a change named after the field's PropertyName annotation.
 */
package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * A data set: points whose horizontal and vertical values are given by two codes (the horizontal
 * one is the time when empty).
 */
public class DataSet extends AbstractDataElement implements OMDataSet {

	@PropertyName("Horizontal Axis Expression")
	private String horizontalAxisExpression = "";

	@PropertyName("Vertical Axis Expression")
	private String verticalAxisExpression = "";
	public DataSet() {
	}

	public String getHorizontalAxisExpression() {
		return horizontalAxisExpression;
	}

	/**
	 * The text is not checked; null or code that does not compile is stored as given and fired
	 * like any other value.
	 */
	public void setHorizontalAxisExpression(String horizontalAxisExpression) {
		String old = this.horizontalAxisExpression;
		this.horizontalAxisExpression = horizontalAxisExpression;
		firePropertyChange("Horizontal Axis Expression", old, horizontalAxisExpression);
	}

	public String getVerticalAxisExpression() {
		return verticalAxisExpression;
	}

	/**
	 * Stores first and fires second, in the same order as the horizontal setter, so listeners read
	 * the new value.
	 */
	public void setVerticalAxisExpression(String verticalAxisExpression) {
		String old = this.verticalAxisExpression;
		this.verticalAxisExpression = verticalAxisExpression;
		firePropertyChange("Vertical Axis Expression", old, verticalAxisExpression);
	}
}
