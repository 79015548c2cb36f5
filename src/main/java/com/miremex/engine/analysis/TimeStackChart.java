/*
 * Stacks data sets as filled bands over time. drawArea computes running sums of the non-negative
 * values at each sample index and takes the time range from the first data set's times. It fits a
 * value range from 0 to the largest sum or verTo, draws both grids, and fills each band between
 * its running sum and the one below, clipped to the area. Only the first n samples are used, n
 * being the size of the shortest data set.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Agent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.List;

/**
 * Data sets stacked over time: at each sample (the data sets share their times) the first data
 * set lies on 0 and each next one on the sum of those before it (negative values count as 0).
 */
public class TimeStackChart extends Chart<DataSet> {
	private static final long serialVersionUID = 1L;

	private final TimeAxis time;
	private final ScaleType verScaleType;
	private final double verTo;
	private final GridPosition horLabels, verLabels;
	private final Color gridColor, labelsColor;

	public TimeStackChart(Agent owner, boolean visible, double x, double y, double width, double height,
			Color background, Color border, double areaX, double areaY, double areaWidth, double areaHeight,
			Color areaBackground, Color areaBorder, Color legendTextColor, double legendSize, LegendPlace legendPlace,
			double timeWindow, int windowMode, String datePattern, ScaleType verScaleType, double verTo,
			GridPosition horLabels, GridPosition verLabels, Color gridColor, Color labelsColor, List<DataSet> dataSets,
			List<String> titles, List<Color> colors) {
		super(owner, visible, x, y, width, height, background, border, areaX, areaY, areaWidth, areaHeight, areaBackground,
				areaBorder, legendTextColor, legendSize, legendPlace);
		time = new TimeAxis(timeWindow, windowMode, datePattern);
		this.verScaleType = verScaleType;
		this.verTo = verTo;
		this.horLabels = horLabels;
		this.verLabels = verLabels;
		this.gridColor = gridColor;
		this.labelsColor = labelsColor;
		addAll(dataSets, titles, colors);
	}

	public void addDataSet(DataSet dataSet, String title, Color color) {
		addItem(dataSet, title, color);
	}

	/** Labels the time axis with dates: base plus increment milliseconds per time unit. */
	public void setIDEDrivenMode_xjal(Date base, long increment) {
		time.setDates(base, increment);
	}

	@Override
	protected void drawArea(Graphics2D g, Rectangle2D a) {
		int n = Integer.MAX_VALUE;
		for (DataSet ds : items) {
			n = Math.min(n, ds.size());
		}
		// With no data sets n would stay Integer.MAX_VALUE and size a huge array, so it is reset
		// to 0.
		n = items.isEmpty() ? 0 : n;
		// Row 0 stays all zeros, as Java initializes it, and serves as the baseline of the first
		// band. Row k + 1 is the top of band k: values 2 and 3 at one sample give 2 and 5.
		double[][] sums = new double[items.size() + 1][n];
		double top = 0;
		for (int k = 0; k < items.size(); k++) {
			for (int i = 0; i < n; i++) {
				sums[k + 1][i] = sums[k][i] + Math.max(0, items.get(k).getY(i));
				top = Math.max(top, sums[k + 1][i]);
			}
		}
		// Only the first data set's times are read, both for the range and for every band's x
		// positions.
		double[] xs = n == 0 ? time.range(Double.NaN, Double.NaN) : time.range(items.get(0).getX(0), items.get(0).getX(n - 1));
		double[] ys = scale(verScaleType, 0, verTo, 0, top);
		drawGrid(g, a, false, false, xs[0], xs[1], horLabels, gridColor, labelsColor, time.labels(xs[0], xs[1]));
		drawGrid(g, a, true, false, ys[0], ys[1], verLabels, gridColor, labelsColor, numbers(ys[0], ys[1]));
		java.awt.Shape clip = g.getClip();
		g.clip(a);
		for (int k = 0; k < items.size() && n > 0; k++) {
			Path2D band = new Path2D.Double();
			for (int i = 0; i < n; i++) {
				double x = a.getX() + share(items.get(0).getX(i), xs[0], xs[1]) * a.getWidth();
				double y = a.getMaxY() - share(sums[k + 1][i], ys[0], ys[1]) * a.getHeight();
				if (i == 0) {
					band.moveTo(x, y);
				} else {
					band.lineTo(x, y);
				}
			}
			// The band walks forward along its own top and back along the previous sum, so
			// closePath joins the two edges into one polygon.
			for (int i = n - 1; i >= 0; i--) {
				band.lineTo(a.getX() + share(items.get(0).getX(i), xs[0], xs[1]) * a.getWidth(),
						a.getMaxY() - share(sums[k][i], ys[0], ys[1]) * a.getHeight());
			}
			band.closePath();
			fill(g, colors.get(k), band);
		}
		g.setClip(clip);
	}
}
