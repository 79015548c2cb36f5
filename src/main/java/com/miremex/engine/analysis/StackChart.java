/*
 * Sums the non-negative item values and gets a value range starting at 0 from scale, using the
 * scale type, scaleTo and that sum. It draws the value grid along the direction, then fills one
 * segment per item in list order, each starting where the previous one ended.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Agent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * One bar of the relative width of the area, its data items stacked in the direction from 0 to
 * their sum (negative values count as 0).
 */
public class StackChart extends Chart<DataItem> {
	private static final long serialVersionUID = 1L;

	private final Direction direction;
	private final ScaleType scaleType;
	private final double scaleTo, relativeWidth;
	private final GridPosition gridPosition;
	private final Color gridColor, labelsColor;

	public StackChart(Agent owner, boolean visible, double x, double y, double width, double height, Color background,
			Color border, double areaX, double areaY, double areaWidth, double areaHeight, Color areaBackground,
			Color areaBorder, Color legendTextColor, double legendSize, LegendPlace legendPlace, Direction direction,
			ScaleType scaleType, double scaleTo, double relativeWidth, GridPosition gridPosition, Color gridColor,
			Color labelsColor, List<DataItem> items, List<String> titles, List<Color> colors) {
		super(owner, visible, x, y, width, height, background, border, areaX, areaY, areaWidth, areaHeight, areaBackground,
				areaBorder, legendTextColor, legendSize, legendPlace);
		this.direction = direction;
		this.scaleType = scaleType;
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
		double sum = 0;
		for (DataItem item : items) {
			sum += Math.max(0, item.getValue());
		}
		double[] s = scale(scaleType, 0, scaleTo, 0, sum);
		drawValueGrid(g, area, direction, s[0], s[1], gridPosition, gridColor, labelsColor);
		// gap centers the bar across the area: relativeWidth 0.6 gives gap 0.2, so the bar spans
		// the shares 0.2 to 0.8.
		double gap = (1 - relativeWidth) / 2, v = 0;
		for (int i = 0; i < items.size(); i++) {
			// A negative value adds nothing, so its item gets a zero-length segment: values 2, −1
			// and 3 give segments 0 to 2, 2 to 2 and 2 to 5 on a sum of 5.
			double next = v + Math.max(0, items.get(i).getValue());
			fill(g, colors.get(i), bar(area, direction, gap, 1 - gap, share(v, s[0], s[1]), share(next, s[0], s[1])));
			v = next;
		}
	}
}
