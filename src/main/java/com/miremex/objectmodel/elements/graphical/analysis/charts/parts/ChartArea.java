/*
 * Plot area part owned by a chart: position, size and three nullable ARGB colors. Each setter
 * swaps one field and fires a change under the same name as its annotation, passing the old and
 * new values. Nothing checks sizes or offsets, so negative or zero values are stored as given.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;

/**
 * The plot area of a chart: its offset from the chart's corner and its size, with its colors (ARGB, null for none). Part of its chart (the chart is its parent).
 */
public class ChartArea extends AbstractModelElement {

	/**
	 * With the defaults the area spans x from 50 to 250 (50 + 200) and y from 30 to 140 (30 +
	 * 110), measured from the chart's corner.
	 */
	@PropertyName("Chart Area X Offset")
	private double xOffset = 50;

	@PropertyName("Chart Area Y Offset")
	private double yOffset = 30;

	@PropertyName("Chart Area Width")
	private double width = 200;

	@PropertyName("Chart Area Height")
	private double height = 110;

	/**
	 * The defaults are an opaque white background (0xFFFFFFFF), an opaque black border
	 * (0xFF000000) and an opaque grey grid (0xFFC0C0C0); Integer lets a color be null.
	 */
	@PropertyName("Chart Area Background Color")
	private Integer backgroundColor = 0xFFFFFFFF;

	@PropertyName("Chart Area Border Color")
	private Integer borderColor = 0xFF000000;

	@PropertyName("Chart Area Grid Color")
	private Integer gridColor = 0xFFC0C0C0;

	public ChartArea() {
	}

	public double getXOffset() {
		return xOffset;
	}

	public void setXOffset(double xOffset) {
		double old = this.xOffset;
		this.xOffset = xOffset;
		firePropertyChange("Chart Area X Offset", old, xOffset);
	}

	public double getYOffset() {
		return yOffset;
	}

	public void setYOffset(double yOffset) {
		double old = this.yOffset;
		this.yOffset = yOffset;
		firePropertyChange("Chart Area Y Offset", old, yOffset);
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Chart Area Width", old, width);
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Chart Area Height", old, height);
	}

	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * The Integer color setters accept null, the no-color case.
	 */
	public void setBackgroundColor(Integer backgroundColor) {
		Integer old = this.backgroundColor;
		this.backgroundColor = backgroundColor;
		firePropertyChange("Chart Area Background Color", old, backgroundColor);
	}

	public Integer getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Integer borderColor) {
		Integer old = this.borderColor;
		this.borderColor = borderColor;
		firePropertyChange("Chart Area Border Color", old, borderColor);
	}

	public Integer getGridColor() {
		return gridColor;
	}

	public void setGridColor(Integer gridColor) {
		Integer old = this.gridColor;
		this.gridColor = gridColor;
		firePropertyChange("Chart Area Grid Color", old, gridColor);
	}
}
