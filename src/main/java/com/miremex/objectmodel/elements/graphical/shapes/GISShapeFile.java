/*
 * Describes one shape file layer of a GIS map: references to the shape file and its attribute
 * table, line and fill colours, runtime visibility and the index of the naming column, all as
 * observable properties. The references are set directly, but callers read them only as file
 * names, which are null when no reference is set. Each setter fires a change under its display
 * label with the old and new values.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.references.ResourceReference;

/**
 * A layer of a GIS map from a shape file of the model ("Shape File Name") and its attribute table
 * (.dbf), drawn in "Line Color" and "Fill Color" (ARGB) while "Show At Runtime"; the column
 * "Name Column Index" of the table names its shapes.
 */
public class GISShapeFile extends AbstractModelElement implements OMGISShapeFile {

	@PropertyName("Shape File Name")
	private ResourceReference shapeResourceRef;

	@PropertyName("DBF File Name")
	private ResourceReference dbfResourceRef;

	@PropertyName("Line Color")
	private Integer lineColor = 0xFF808080;

	@PropertyName("Fill Color")
	private Integer fillColor = 0xFFF0F0F0;

	@PropertyName("Show At Runtime")
	private boolean visible = true;

	@PropertyName("Name Column Index")
	private int nameColumnIndex;

	public GISShapeFile() {
	}

	public void setShapeResourceRef(ResourceReference shapeResourceRef) {
		ResourceReference old = this.shapeResourceRef;
		this.shapeResourceRef = shapeResourceRef;
		firePropertyChange("Shape File Name", old, shapeResourceRef);
	}

	public void setDbfResourceRef(ResourceReference dbfResourceRef) {
		ResourceReference old = this.dbfResourceRef;
		this.dbfResourceRef = dbfResourceRef;
		firePropertyChange("DBF File Name", old, dbfResourceRef);
	}

	/** The shape file relative to the model folder, or null. */
	@Override
	public String getShapeFileName() {
		// No reference gives null, not an empty name.
		return shapeResourceRef == null ? null : shapeResourceRef.getFileName();
	}

	/** The attribute table relative to the model folder, or null. */
	public String getDbfFileName() {
		return dbfResourceRef == null ? null : dbfResourceRef.getFileName();
	}

	public Integer getLineColor() {
		return lineColor;
	}

	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	public Integer getFillColor() {
		return fillColor;
	}

	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		boolean old = this.visible;
		this.visible = visible;
		firePropertyChange("Show At Runtime", old, visible);
	}

	public int getNameColumnIndex() {
		return nameColumnIndex;
	}

	public void setNameColumnIndex(int nameColumnIndex) {
		int old = this.nameColumnIndex;
		this.nameColumnIndex = nameColumnIndex;
		firePropertyChange("Name Column Index", old, nameColumnIndex);
	}
}
