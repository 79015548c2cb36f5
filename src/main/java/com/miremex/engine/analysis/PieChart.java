/*
 * Sums the non-negative values and draws each item as a slice whose angle is its share of 360
 * degrees, in list order. Nothing is drawn when no value is positive.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Agent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A pie in the middle of the chart area, as large as fits; each data item a slice in proportion
 * to its value (negative values count as 0), clockwise from the top.
 */
public class PieChart extends Chart<DataItem> {
	private static final long serialVersionUID = 1L;

	public PieChart(Agent owner, boolean visible, double x, double y, double width, double height, Color background,
			Color border, double areaX, double areaY, double areaWidth, double areaHeight, Color areaBackground,
			Color areaBorder, Color legendTextColor, double legendSize, LegendPlace legendPlace, List<DataItem> items,
			List<String> titles, List<Color> colors) {
		super(owner, visible, x, y, width, height, background, border, areaX, areaY, areaWidth, areaHeight, areaBackground,
				areaBorder, legendTextColor, legendSize, legendPlace);
		addAll(items, titles, colors);
	}

	public void addDataItem(DataItem item, String title, Color color) {
		addItem(item, title, color);
	}

	@Override
	protected void drawArea(Graphics2D g, Rectangle2D area) {
		double sum = 0;
		for (DataItem item : items) {
			sum += Math.max(0, item.getValue());
		}
		if (sum <= 0) {
			return;
		}
		// The pie is a circle whose diameter is the area's smaller side, centered in the area.
		double d = Math.min(area.getWidth(), area.getHeight());
		// Arc2D counts angles counterclockwise from three o'clock, so 90 is the top and the
		// negative extents below run clockwise. Values 1 and 3 give extents of −90 and −270
		// degrees, the first ending at three o'clock.
		double x = area.getCenterX() - d / 2, y = area.getCenterY() - d / 2, angle = 90;
		for (int i = 0; i < items.size(); i++) {
			double extent = -360 * Math.max(0, items.get(i).getValue()) / sum;
			fill(g, colors.get(i), new Arc2D.Double(x, y, d, d, angle, extent, Arc2D.PIE));
			angle += extent;
		}
	}
}
