/*
 * Histogram item: adds colors for the cumulative curve, the mean and both percentiles, plus a line
 * width, to the inherited item. The density color is the inherited item color, so it has a getter
 * here but is set through setColor. Every setter fires a change under its field's annotation name.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.PropertyName;

/**
 * An item of a histogram: the histogram data it shows (its expression names it) and the colors
 * (ARGB) of its density (PDF, also the item's color), cumulative curve (CDF), mean and the low and
 * high percentiles.
 */
public class HistogramExpression extends ColoredExpression {

	@PropertyName("Item Color CDF")
	private int colorCDF;

	@PropertyName("Item Color Mean")
	private int colorMean;

	@PropertyName("Item Color Low Percent")
	private int colorLowPercent;

	@PropertyName("Item Color High Percent")
	private int colorHighPercent;

	/**
	 * Uses the same annotation name as the line width of PlotExpression.
	 */
	@PropertyName("Item Line Width")
	private double lineWidth = 1;

	public HistogramExpression() {
	}

	public HistogramExpression(String title, String expression, int colorPDF, int colorCDF, int colorMean, int colorLowPercent,
			int colorHighPercent) {
		// colorPDF becomes the inherited color, and the value code is always empty; lineWidth
		// keeps its default of 1, because the constructor takes no width.
		super(title, expression, "", colorPDF);
		this.colorCDF = colorCDF;
		this.colorMean = colorMean;
		this.colorLowPercent = colorLowPercent;
		this.colorHighPercent = colorHighPercent;
	}

	/**
	 * There is no setColorPDF: setColor changes this value and fires "Item Color" rather than an
	 * event named for the density.
	 */
	public int getColorPDF() {
		return getColor();
	}

	public int getColorCDF() {
		return colorCDF;
	}

	public void setColorCDF(int colorCDF) {
		int old = this.colorCDF;
		this.colorCDF = colorCDF;
		firePropertyChange("Item Color CDF", old, colorCDF);
	}

	public int getColorMean() {
		return colorMean;
	}

	public void setColorMean(int colorMean) {
		int old = this.colorMean;
		this.colorMean = colorMean;
		firePropertyChange("Item Color Mean", old, colorMean);
	}

	public int getColorLowPercent() {
		return colorLowPercent;
	}

	public void setColorLowPercent(int colorLowPercent) {
		int old = this.colorLowPercent;
		this.colorLowPercent = colorLowPercent;
		firePropertyChange("Item Color Low Percent", old, colorLowPercent);
	}

	public int getColorHighPercent() {
		return colorHighPercent;
	}

	public void setColorHighPercent(int colorHighPercent) {
		int old = this.colorHighPercent;
		this.colorHighPercent = colorHighPercent;
		firePropertyChange("Item Color High Percent", old, colorHighPercent);
	}

	public double getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Item Line Width", old, lineWidth);
	}
}
