/*
 * Holds a 2D histogram's settings: its data items as colored expressions and whether all hits or
 * only the envelopes are shown. Items change through add, remove and set, which pass the list and
 * an event name to inherited helpers, and the getter hands out a copy. The show type setter fires
 * a change under the field's annotation name, and clone gives the copy its own item list.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * A 2D histogram of 2D histogram data elements (one expression each): all its hits, or the
 * envelopes of their distribution.
 */
public class Histogram2D extends AbstractChart implements OMHistogram2D {

	public static final String ITEM_ADDED = "Histogram 2d Data Expression Added";
	public static final String ITEM_REMOVED = "Histogram 2d Data Expression Removed";

	static {
		itemEvents(ITEM_ADDED, ITEM_REMOVED);
	}

	@PropertyName(ITEM_ADDED)
	private List<ColoredExpression> histogramDataExpressions = new ArrayList<>();

	/**
	 * Defaults to SHOW_ALL; SHOW_ENVELOPES is the only other value.
	 */
	@PropertyName("Show Type")
	private ShowTypeEnum showType = ShowTypeEnum.SHOW_ALL;
	public Histogram2D() {
	}

	/** The data shown (a copy). */
	public List<ColoredExpression> getHistogramDataExpressions() {
		return new ArrayList<>(histogramDataExpressions);
	}

	public void setHistogramDataExpressions(List<ColoredExpression> expressions) {
		setItems(histogramDataExpressions, expressions, ITEM_ADDED);
	}

	public void addHistogramDataExpression(ColoredExpression expression) {
		addItem(histogramDataExpressions, expression, ITEM_ADDED);
	}

	public void removeHistogramDataExpression(ColoredExpression expression) {
		removeItem(histogramDataExpressions, expression, ITEM_REMOVED);
	}

	public ShowTypeEnum getShowType() {
		return showType;
	}

	public void setShowType(ShowTypeEnum showType) {
		ShowTypeEnum old = this.showType;
		this.showType = showType;
		firePropertyChange("Show Type", old, showType);
	}

	@Override
	public Histogram2D clone() {
		Histogram2D copy = (Histogram2D) super.clone();
		// The copy needs its own item list; copyItems is given the copy as the new holder.
		copy.histogramDataExpressions = copyItems(histogramDataExpressions, copy);
		return copy;
	}
}
