/*
 * Adds a value scale and an owned Bars part to a chart of single values. The scale type decides
 * whether the two code strings matter. They are kept as text and default to "0" and "100". The
 * Bars part gets this chart as parent when it is created. Clone replaces it with a copy owned by
 * the new chart, so two charts never share one Bars.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Bars;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.ScaleTypeEnum;

/**
 * A chart drawing its data items as bars along a value scale (fitted to the data or fixed from
 * and to the values of two codes).
 */
public abstract class AbstractBarChart extends AbstractOrdinaryChart {

	@PropertyName("Chart Scale Type")
	private ScaleTypeEnum scaleType = ScaleTypeEnum.AUTO;

	@PropertyName("Chart Scale From Code")
	private String scaleFromExpression = "0";

	@PropertyName("Chart Scale To Code")
	private String scaleToExpression = "100";
	/**
	 * Created in the field initializer, so every bar chart has Bars from construction on. Its
	 * events are not among the parts that AbstractChart re-issues under the chart's name.
	 */
	private Bars bars = own(new Bars());

	protected AbstractBarChart() {
	}

	public Bars getBars() {
		return bars;
	}

	public ScaleTypeEnum getScaleType() {
		return scaleType;
	}

	public void setScaleType(ScaleTypeEnum scaleType) {
		ScaleTypeEnum old = this.scaleType;
		this.scaleType = scaleType;
		firePropertyChange("Chart Scale Type", old, scaleType);
	}

	public String getScaleFromExpression() {
		return scaleFromExpression;
	}

	public void setScaleFromExpression(String scaleFromExpression) {
		String old = this.scaleFromExpression;
		this.scaleFromExpression = scaleFromExpression;
		firePropertyChange("Chart Scale From Code", old, scaleFromExpression);
	}

	public String getScaleToExpression() {
		return scaleToExpression;
	}

	public void setScaleToExpression(String scaleToExpression) {
		String old = this.scaleToExpression;
		this.scaleToExpression = scaleToExpression;
		firePropertyChange("Chart Scale To Code", old, scaleToExpression);
	}

	@Override
	public AbstractBarChart clone() {
		// Runs AbstractChart's clone first, which copies the area, legend, labels and data items,
		// and then gives the copy its own Bars whose parent is the copy.
		AbstractBarChart copy = (AbstractBarChart) super.clone();
		copy.bars = copy.own((Bars) bars.clone());
		return copy;
	}
}
