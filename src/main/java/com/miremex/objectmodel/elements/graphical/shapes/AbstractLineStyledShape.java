/*
 * Stores the look of a shape's outline: its colour, width, dash style and material, each set
 * through a setter that fires under its property name.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;

/**
 * A shape drawn with a line: "Line Color" (ARGB, null for no line), "Line Width", "Line Style" and
 * "Line Material" (a texture instead of the colour).
 */
public abstract class AbstractLineStyledShape extends AbstractShape implements ILineMaterialEnabled {
	private static final long serialVersionUID = 1L;

	/**
	 * The default colour is non-null, so new shapes are outlined; setting null turns the outline
	 * off.
	 */
	@PropertyName("Line Color")
	private Integer lineColor = 0xFF000000;

	/**
	 * Width 1 and a solid style by default; widths are stored without any range check.
	 */
	@PropertyName("Line Width")
	private double lineWidth = 1;

	@PropertyName("Line Style")
	private EnumLineStyle lineStyle = EnumLineStyle.SOLID;

	/**
	 * Null by default, so the colour is used.
	 */
	@PropertyName("Line Material")
	private MaterialEnum lineMaterial;

	protected AbstractLineStyledShape() {
	}

	@Override
	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	public double getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Line Width", old, lineWidth);
	}

	public EnumLineStyle getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(EnumLineStyle lineStyle) {
		EnumLineStyle old = this.lineStyle;
		this.lineStyle = lineStyle;
		firePropertyChange("Line Style", old, lineStyle);
	}

	@Override
	public MaterialEnum getLineMaterial() {
		return lineMaterial;
	}

	@Override
	public void setLineMaterial(MaterialEnum lineMaterial) {
		MaterialEnum old = this.lineMaterial;
		// Setting a material leaves Line Color as it was, so clearing the material again goes back
		// to that colour.
		this.lineMaterial = lineMaterial;
		firePropertyChange("Line Material", old, lineMaterial);
	}
}
