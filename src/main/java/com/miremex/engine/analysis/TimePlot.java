/*
 * Plots data sets over time on the horizontal axis and values on the vertical one. drawArea takes
 * the data's extent, lets the TimeAxis place its window on the x extent and lets scale fit the
 * vertical range. It draws the time grid, with number or date labels, and the value grid, then the
 * data sets on those ranges. Appearances may also fill the area under each line.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Agent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.List;

/** A plot of data sets over time (x) in a time window, with a vertical scale fixed or fitted to the data. */
public class TimePlot extends Chart2DPlot {
	private static final long serialVersionUID = 1L;

	private final TimeAxis time;
	private final ScaleType verScaleType;
	private final double verFrom, verTo;
	private final GridPosition horLabels, verLabels;
	private final Color gridColor, labelsColor;

	public TimePlot(Agent owner, boolean visible, double x, double y, double width, double height, Color background,
			Color border, double areaX, double areaY, double areaWidth, double areaHeight, Color areaBackground,
			Color areaBorder, Color legendTextColor, double legendSize, LegendPlace legendPlace, double timeWindow,
			int windowMode, String datePattern, ScaleType verScaleType, double verFrom, double verTo,
			GridPosition horLabels, GridPosition verLabels, Color gridColor, Color labelsColor, List<DataSet> dataSets,
			List<String> titles, List<Appearance> appearances) {
		super(owner, visible, x, y, width, height, background, border, areaX, areaY, areaWidth, areaHeight, areaBackground,
				areaBorder, legendTextColor, legendSize, legendPlace, dataSets, titles, appearances);
		time = new TimeAxis(timeWindow, windowMode, datePattern);
		this.verScaleType = verScaleType;
		this.verFrom = verFrom;
		this.verTo = verTo;
		this.horLabels = horLabels;
		this.verLabels = verLabels;
		this.gridColor = gridColor;
		this.labelsColor = labelsColor;
	}

	public void addDataSet(DataSet dataSet, String title, Color color, boolean drawLine, boolean fillAreaUnderLine,
			Interpolation interpolation, double lineWidth, PointStyle pointStyle) {
		addDataSet(dataSet, title, new Appearance(color, drawLine, fillAreaUnderLine, interpolation, lineWidth, pointStyle));
	}

	/** Labels the time axis with dates: base plus increment milliseconds per time unit. */
	public void setIDEDrivenMode_xjal(Date base, long increment) {
		time.setDates(base, increment);
	}

	@Override
	protected void drawArea(Graphics2D g, Rectangle2D area) {
		double[] xe = extent(true), ye = extent(false);
		// With WINDOW_MOVES_WITH_DATA the x range follows xe; otherwise it stays at 0 to the
		// window whatever the data.
		double[] xs = time.range(xe[0], xe[1]);
		double[] ys = scale(verScaleType, verFrom, verTo, ye[0], ye[1]);
		// Both grids are drawn before the data so the data is painted over them, and the x labels
		// use the same xs, so ticks and data line up.
		drawGrid(g, area, false, false, xs[0], xs[1], horLabels, gridColor, labelsColor, time.labels(xs[0], xs[1]));
		drawGrid(g, area, true, false, ys[0], ys[1], verLabels, gridColor, labelsColor, numbers(ys[0], ys[1]));
		drawDataSets(g, area, xs, ys);
	}
}
