/*
 * Adds a horizontal scale to the plot settings of AbstractPlot: a scale type and two codes for its
 * lower and upper bounds. Each setter swaps one field and fires a change under the same name as
 * the field's annotation.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.ScaleTypeEnum;

/**
 * A plot of data sets: each line's points are (horizontal, vertical) pairs, on a horizontal scale
 * fitted to the data or fixed from and to the values of two codes.
 */
public class Plot extends AbstractPlot implements OMPlot {

	/**
	 * AUTO by default; this class only stores the from and to codes and never reads them itself.
	 */
	@PropertyName("Horizontal Scale Type")
	private ScaleTypeEnum horScaleType = ScaleTypeEnum.AUTO;

	/**
	 * The bounds are code strings, not numbers: nothing here parses them or checks that the from
	 * value lies below the to value.
	 */
	@PropertyName("Horizontal Scale From Code")
	private String horScaleFromExpression = "0";

	@PropertyName("Horizontal Scale To Code")
	private String horScaleToExpression = "1";
	public Plot() {
	}

	public ScaleTypeEnum getHorScaleType() {
		return horScaleType;
	}

	public void setHorScaleType(ScaleTypeEnum horScaleType) {
		ScaleTypeEnum old = this.horScaleType;
		this.horScaleType = horScaleType;
		firePropertyChange("Horizontal Scale Type", old, horScaleType);
	}

	public String getHorScaleFromExpression() {
		return horScaleFromExpression;
	}

	public void setHorScaleFromExpression(String horScaleFromExpression) {
		String old = this.horScaleFromExpression;
		this.horScaleFromExpression = horScaleFromExpression;
		firePropertyChange("Horizontal Scale From Code", old, horScaleFromExpression);
	}

	public String getHorScaleToExpression() {
		return horScaleToExpression;
	}

	public void setHorScaleToExpression(String horScaleToExpression) {
		String old = this.horScaleToExpression;
		this.horScaleToExpression = horScaleToExpression;
		firePropertyChange("Horizontal Scale To Code", old, horScaleToExpression);
	}
}
