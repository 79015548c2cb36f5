/*
 * Draws one bar per DataItem in equal slots across the chart area. It first finds the data range,
 * then scales it, draws the value grid, and fills each bar from the base value toward its own
 * value. Bars take their color from the parallel colors list at the same index.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Agent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Bars of the data items side by side, growing in the direction from 0 (or the scale's nearer
 * bound) to their values; each takes the relative width of its slot.
 */
public class BarChart extends Chart<DataItem> {
	private static final long serialVersionUID = 1L;

	private final Direction direction;
	private final ScaleType scaleType;
	private final double scaleFrom, scaleTo, relativeWidth;
	private final GridPosition gridPosition;
	private final Color gridColor, labelsColor;

	public BarChart(Agent owner, boolean visible, double x, double y, double width, double height, Color background,
			Color border, double areaX, double areaY, double areaWidth, double areaHeight, Color areaBackground,
			Color areaBorder, Color legendTextColor, double legendSize, LegendPlace legendPlace, Direction direction,
			ScaleType scaleType, double scaleFrom, double scaleTo, double relativeWidth, GridPosition gridPosition,
			Color gridColor, Color labelsColor, List<DataItem> items, List<String> titles, List<Color> colors) {
		super(owner, visible, x, y, width, height, background, border, areaX, areaY, areaWidth, areaHeight, areaBackground,
				areaBorder, legendTextColor, legendSize, legendPlace);
		this.direction = direction;
		this.scaleType = scaleType;
		this.scaleFrom = scaleFrom;
		this.scaleTo = scaleTo;
		this.relativeWidth = relativeWidth;
		this.gridPosition = gridPosition;
		this.gridColor = gridColor;
		this.labelsColor = labelsColor;
		addAll(items, titles, colors);
	}

	public void addDataItem(DataItem item, String title, Color color) {
		addItem(item, title, color);
	}

	@Override
	protected void drawArea(Graphics2D g, Rectangle2D area) {
		// Both start at 0, so with AUTO scaling the scale always includes zero: values 3 and 5
		// give a scale of 0..5, not 3..5.
		double min = 0, max = 0;
		for (DataItem item : items) {
			min = Math.min(min, item.getValue());
			max = Math.max(max, item.getValue());
		}
		double[] s = scale(scaleType, scaleFrom, scaleTo, min, max);
		drawValueGrid(g, area, direction, s[0], s[1], gridPosition, gridColor, labelsColor);
		// Zero is clamped into the scale and then turned into a share. For a fixed scale of 2..8,
		// zero clamps to 2, which is share 0, so bars grow from the lower bound.
		double base = share(Math.max(s[0], Math.min(s[1], 0)), s[0], s[1]);
		int n = items.size();
		for (int i = 0; i < n; i++) {
			// The gap is half of the slot's unused width on each side. With relativeWidth 0.6 and
			// 4 items, gap is 0.2, and bar 1 spans shares (1.2)/4 = 0.3 to (1.8)/4 = 0.45.
			double gap = (1 - relativeWidth) / 2;
			fill(g, colors.get(i), bar(area, direction, (i + gap) / n, (i + 1 - gap) / n, base,
					share(items.get(i).getValue(), s[0], s[1])));
		}
	}
}
