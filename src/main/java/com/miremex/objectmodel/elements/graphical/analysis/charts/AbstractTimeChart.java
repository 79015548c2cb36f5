/*
 * Holds the settings shared by time charts: a list of colored series, the code for the length of
 * the time window shown, and the format of the time labels. The series list changes only through
 * the add, remove and set methods, which hand the list and an event name to inherited helpers. The
 * getter gives out a copy, so edits to it never reach the chart or fire events. Scalar setters
 * swap the field and fire a change under the same name as the field's annotation, and clone gives
 * the copy its own series list.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.TimeLabelFormatEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart of values over time, one colored expression per series: the last time window (the value
 * of its code) is shown.
 */
public abstract class AbstractTimeChart extends AbstractChart implements ITimeChart {

	/**
	 * Event name for added series; it is also the annotation name of the list field and the event
	 * that setDatasetExpressions passes.
	 */
	public static final String ITEM_ADDED = "Dataset Expression Added";
	public static final String ITEM_REMOVED = "Dataset Expression Removed";

	static {
		// Runs once when the class is loaded, passing both event names of this class to
		// itemEvents.
		itemEvents(ITEM_ADDED, ITEM_REMOVED);
	}

	@PropertyName(ITEM_ADDED)
	private List<ColoredExpression> datasetExpressions = new ArrayList<>();

	@PropertyName("Time Window")
	private String timeWindowExpression = "100";

	@PropertyName("Time Label Format")
	private TimeLabelFormatEnum labelFormat = TimeLabelFormatEnum.MODEL_TIME;
	protected AbstractTimeChart() {
	}

	/** The series (a copy). */
	public List<ColoredExpression> getDatasetExpressions() {
		return new ArrayList<>(datasetExpressions);
	}

	public void setDatasetExpressions(List<ColoredExpression> expressions) {
		setItems(datasetExpressions, expressions, ITEM_ADDED);
	}

	public void addDatasetExpression(ColoredExpression expression) {
		addItem(datasetExpressions, expression, ITEM_ADDED);
	}

	public void removeDatasetExpression(ColoredExpression expression) {
		removeItem(datasetExpressions, expression, ITEM_REMOVED);
	}

	public String getTimeWindowExpression() {
		return timeWindowExpression;
	}

	public void setTimeWindowExpression(String timeWindowExpression) {
		String old = this.timeWindowExpression;
		this.timeWindowExpression = timeWindowExpression;
		// The name passed here matches the field's annotation; a rename must change both strings
		// together.
		firePropertyChange("Time Window", old, timeWindowExpression);
	}

	public TimeLabelFormatEnum getLabelFormat() {
		return labelFormat;
	}

	public void setLabelFormat(TimeLabelFormatEnum labelFormat) {
		TimeLabelFormatEnum old = this.labelFormat;
		this.labelFormat = labelFormat;
		firePropertyChange("Time Label Format", old, labelFormat);
	}

	@Override
	public AbstractTimeChart clone() {
		AbstractTimeChart copy = (AbstractTimeChart) super.clone();
		// Replaces the list reference taken over from super.clone(), building it with copyItems
		// and giving it the copy rather than this.
		copy.datasetExpressions = copyItems(datasetExpressions, copy);
		return copy;
	}
}
