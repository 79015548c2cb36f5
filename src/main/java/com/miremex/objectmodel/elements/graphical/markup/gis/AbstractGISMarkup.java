/*
 * Holds the styling and edit-lock state shared by all GIS markup, each property a field tagged
 * with its @PropertyName. Every setter keeps the previous value, stores the new one and fires a
 * change under that same name with both values, so the strings in the setters must match the
 * annotations. getGISMap finds the map by walking up the parent chain rather than keeping a
 * reference, so the answer follows the element when it moves to another container. Subclasses add
 * the geometry: a single position or a list of points.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.graphical.IReadOnly;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;

/**
 * Markup on a GIS map (a member of the map, directly or in a GIS network), placed by latitude and
 * longitude: drawn with "Line Color" (or "Line Material"), "Line Width", "Line Style" and "Fill
 * Color". "Read Only" elements (e.g. found by a map search) cannot be edited.
 */
public abstract class AbstractGISMarkup extends AbstractMarkup implements IReadOnly, ILineMaterialEnabled, IFillableStatic {
	private static final long serialVersionUID = 1L;

	@PropertyName("Read Only")
	private boolean readOnly;

	@PropertyName("Line Color")
	private Integer lineColor = 0xFF0000FF;

	@PropertyName("Line Width")
	private double lineWidth = 2;

	@PropertyName("Line Style")
	private EnumLineStyle lineStyle = EnumLineStyle.SOLID;

	@PropertyName("Line Material")
	private MaterialEnum lineMaterial;

	@PropertyName("Fill Color")
	private Integer fillColor = 0x800000FF;

	/**
	 * Protected, so only subclasses create instances.
	 */
	protected AbstractGISMarkup() {
	}

	/** The map the element lies on, or null. */
	public GISMap getGISMap() {
		// Starts at the direct parent, not at the element itself, and returns the first GISMap
		// met, so a network between element and map is skipped; with no GISMap anywhere up the
		// chain it falls through to null.
		for (AbstractModelElement e = getParent(); e != null; e = e.getParent()) {
			if (e instanceof GISMap map) {
				return map;
			}
		}
		return null;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		// The old value is read before the assignment so that the event carries both the previous
		// and the new state; every setter below uses the same three steps.
		boolean old = this.readOnly;
		this.readOnly = readOnly;
		firePropertyChange("Read Only", old, readOnly);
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
		this.lineMaterial = lineMaterial;
		firePropertyChange("Line Material", old, lineMaterial);
	}

	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}
}
