/*
 * Draws one horizontal row per data set, top to bottom in list order. Each sample's span takes the
 * color of the first mapping that matches its y, or the default color. drawArea finds the earliest
 * and newest times over all non-empty data sets and lets the TimeAxis turn them into the shown
 * range and labels. It then draws the time grid and paints the rows clipped to the area.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Agent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.List;

/**
 * A row per data set over time: from each sample to the next (the last one to the newest time of
 * all) the row takes the color of the first mapping that the sample's value matches, else the
 * default color. The bars take the relative width of their rows.
 */
public class TimeColorChart extends Chart<DataSet> {
	private static final long serialVersionUID = 1L;

	private final TimeAxis time;
	private final double relativeWidth;
	private final GridPosition horLabels;
	private final Color gridColor, labelsColor;
	private final Color defaultColor;
	private final ColorMapping[] colorMappings;

	public TimeColorChart(Agent owner, boolean visible, double x, double y, double width, double height,
			Color background, Color border, double areaX, double areaY, double areaWidth, double areaHeight,
			Color areaBackground, Color areaBorder, Color legendTextColor, double legendSize, LegendPlace legendPlace,
			double timeWindow, int windowMode, String datePattern, double relativeWidth, GridPosition horLabels,
			Color gridColor, Color labelsColor, List<DataSet> dataSets, List<String> titles, Color defaultColor,
			ColorMapping[] colorMappings) {
		super(owner, visible, x, y, width, height, background, border, areaX, areaY, areaWidth, areaHeight, areaBackground,
				areaBorder, legendTextColor, legendSize, legendPlace);
		time = new TimeAxis(timeWindow, windowMode, datePattern);
		this.relativeWidth = relativeWidth;
		this.horLabels = horLabels;
		this.gridColor = gridColor;
		this.labelsColor = labelsColor;
		this.defaultColor = defaultColor;
		// The array is copied, so replacing elements in the caller's array later does not change
		// the chart.
		this.colorMappings = colorMappings.clone();
		if (dataSets != null) {
			for (int i = 0; i < dataSets.size(); i++) {
				addDataSet(dataSets.get(i), titles.get(i));
			}
		}
	}

	/** Adds a row; it has no color of its own (its samples take the mappings' colors). */
	public void addDataSet(DataSet dataSet, String title) {
		addItem(dataSet, title, null);
	}

	public int getColorMappingsCount() {
		return colorMappings.length;
	}

	public ColorMapping getColorMapping(int i) {
		return colorMappings[i];
	}

	public Color getDefaultColor() {
		return defaultColor;
	}

	/** Labels the time axis with dates: base plus increment milliseconds per time unit. */
	public void setIDEDrivenMode_xjal(Date base, long increment) {
		time.setDates(base, increment);
	}

	private Color colorOf(double value) {
		// Mappings are tried in array order, so when several match a value the earlier one wins.
		for (ColorMapping m : colorMappings) {
			if (m.matches(value)) {
				return m.getColor();
			}
		}
		return defaultColor;
	}

	@Override
	protected void drawArea(Graphics2D g, Rectangle2D a) {
		double first = Double.NaN, last = Double.NaN;
		for (DataSet ds : items) {
			if (ds.size() > 0) {
				// Empty data sets are left out; with none at all, first stays NaN and the axis
				// falls back to its window from 0.
				first = Double.isNaN(first) ? ds.getXMin() : Math.min(first, ds.getXMin());
				last = Double.isNaN(last) ? ds.getXMax() : Math.max(last, ds.getXMax());
			}
		}
		double[] xs = time.range(first, last);
		drawGrid(g, a, false, false, xs[0], xs[1], horLabels, gridColor, labelsColor, time.labels(xs[0], xs[1]));
		java.awt.Shape clip = g.getClip();
		// Clipping cuts off spans that reach outside the shown range. The previous clip is
		// restored at the end, so later drawing is not confined to the area.
		g.clip(a);
		int n = items.size();
		for (int k = 0; k < n; k++) {
			DataSet ds = items.get(k);
			// Area height 100, 4 rows and relativeWidth 0.5 give rows of 25 and bars of 12.5,
			// centered with 6.25 above and below.
			double rowH = a.getHeight() / n, barH = rowH * relativeWidth;
			double y = a.getY() + k * rowH + (rowH - barH) / 2;
			for (int i = 0; i < ds.size(); i++) {
				double x0 = a.getX() + share(ds.getX(i), xs[0], xs[1]) * a.getWidth();
				// The last sample's span runs to the newest time over all data sets, so it has
				// zero width in the data set that holds that time.
				double x1 = a.getX() + share(i + 1 < ds.size() ? ds.getX(i + 1) : last, xs[0], xs[1]) * a.getWidth();
				fill(g, colorOf(ds.getY(i)), new Rectangle2D.Double(x0, y, x1 - x0, barH));
			}
		}
		g.setClip(clip);
	}
}
