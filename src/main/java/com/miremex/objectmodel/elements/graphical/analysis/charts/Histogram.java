/*
 * Holds a histogram's settings: its data items, three flags for showing the density, the
 * cumulative curve and the mean, and an owned Bars part for bar layout. Items change only through
 * the add, remove and set methods, which pass the list and an event name to inherited helpers. The
 * getter returns a copy, so callers cannot change the items without those events. Each flag setter
 * fires a change under the field's annotation name, and clone gives the copy its own Bars and its
 * own item list.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Bars;

import java.util.ArrayList;
import java.util.List;

/**
 * A histogram of histogram data elements (one expression each): the density as bars, and
 * optionally the cumulative curve and the mean.
 */
public class Histogram extends AbstractChart implements OMHistogram {

	public static final String ITEM_ADDED = "Histogram Data Expression Added";
	public static final String ITEM_REMOVED = "Histogram Data Expression Removed";

	static {
		itemEvents(ITEM_ADDED, ITEM_REMOVED);
	}

	@PropertyName(ITEM_ADDED)
	private List<HistogramExpression> histogramDataExpressions = new ArrayList<>();

	/**
	 * The density is shown by default; the cumulative curve and the mean start off.
	 */
	@PropertyName("Show PDF")
	private boolean showPDF = true;

	@PropertyName("Show CDF")
	private boolean showCDF;

	@PropertyName("Show Mean")
	private boolean showMean;
	/**
	 * own takes the new Bars and returns it, so the part is tied to this chart while the field is
	 * being initialized.
	 */
	private Bars bars = own(new Bars());

	public Histogram() {
	}

	public Bars getBars() {
		return bars;
	}

	/** The data shown (a copy). */
	public List<HistogramExpression> getHistogramDataExpressions() {
		return new ArrayList<>(histogramDataExpressions);
	}

	public void setHistogramDataExpressions(List<HistogramExpression> expressions) {
		setItems(histogramDataExpressions, expressions, ITEM_ADDED);
	}

	public void addHistogramDataExpression(HistogramExpression expression) {
		addItem(histogramDataExpressions, expression, ITEM_ADDED);
	}

	public void removeHistogramDataExpression(HistogramExpression expression) {
		removeItem(histogramDataExpressions, expression, ITEM_REMOVED);
	}

	public boolean isShowPDF() {
		return showPDF;
	}

	public void setShowPDF(boolean showPDF) {
		boolean old = this.showPDF;
		this.showPDF = showPDF;
		firePropertyChange("Show PDF", old, showPDF);
	}

	public boolean isShowCDF() {
		return showCDF;
	}

	public void setShowCDF(boolean showCDF) {
		boolean old = this.showCDF;
		this.showCDF = showCDF;
		firePropertyChange("Show CDF", old, showCDF);
	}

	public boolean isShowMean() {
		return showMean;
	}

	public void setShowMean(boolean showMean) {
		boolean old = this.showMean;
		this.showMean = showMean;
		firePropertyChange("Show Mean", old, showMean);
	}

	@Override
	public Histogram clone() {
		Histogram copy = (Histogram) super.clone();
		// own is called on copy, not this, so the cloned Bars belong to the copy rather than to
		// the original chart.
		copy.bars = copy.own((Bars) bars.clone());
		copy.histogramDataExpressions = copyItems(histogramDataExpressions, copy);
		return copy;
	}
}
