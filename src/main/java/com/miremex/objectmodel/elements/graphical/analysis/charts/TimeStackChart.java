/*
 * Adds a vertical scale to the time chart settings: a type and a code for the upper bound, with no
 * lower bound kept. The setters fire changes under the fields' annotation names.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.ScaleTypeEnum;

/**
 * The series stacked over time, on a vertical scale up to the value of a code (or fitted).
 */
public class TimeStackChart extends AbstractTimeChart implements OMTimeStackChart {

	/**
	 * AUTO by default; the upper bound code "1" is kept as a string and is not parsed here.
	 */
	@PropertyName("Vertical Scale Type")
	private ScaleTypeEnum verScaleType = ScaleTypeEnum.AUTO;

	@PropertyName("Vertical Scale To Code")
	private String verScaleToExpression = "1";
	public TimeStackChart() {
	}

	public ScaleTypeEnum getVerScaleType() {
		return verScaleType;
	}

	public void setVerScaleType(ScaleTypeEnum verScaleType) {
		ScaleTypeEnum old = this.verScaleType;
		this.verScaleType = verScaleType;
		firePropertyChange("Vertical Scale Type", old, verScaleType);
	}

	public String getVerScaleToExpression() {
		return verScaleToExpression;
	}

	public void setVerScaleToExpression(String verScaleToExpression) {
		String old = this.verScaleToExpression;
		this.verScaleToExpression = verScaleToExpression;
		firePropertyChange("Vertical Scale To Code", old, verScaleToExpression);
	}
}
