/*
 * Holds the settings of a 3D object element as bound properties. Each setter stores the new value
 * and then fires a change event named after the field's @PropertyName, with the old and new
 * values. A new object starts drawn in both 2D and 3D, with scale 1 and axis order XYZ. The colour
 * table is copied on set and on clone, so two elements never share one list. getColorTable,
 * however, returns the element's live list, and edits made through it fire no event.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3D object from a file of the model ("File Name", a resource reference), shown at its position
 * turned about it ("Rotation"), enlarged by "Scale" (with "Auto scale" the scale follows the
 * agent type's scale), its file's axes taken in "Axis Order", its materials recoloured by the
 * "3D Object Color Table".
 */
public class Object3D extends AbstractShape implements OMObject3D, IElement3D, IRotatable {
	private static final long serialVersionUID = 1L;

	@PropertyName("File Name")
	private ResourceReference resourceReference;

	@PropertyName("Rotation")
	private float rotation;

	@PropertyName("Scale")
	private float scale = 1;

	@PropertyName("Auto scale")
	private boolean autoScale;

	@PropertyName("Axis Order")
	private AxisOrderEnum axisOrder = AxisOrderEnum.XYZ;

	@PropertyName("3D Object Color Table")
	private ArrayList<Object3DColorMapping> colorTable = new ArrayList<>();

	/**
	 * Every new 3D object starts shown in both the 2D and the 3D view.
	 */
	public Object3D() {
		setDrawMode(ShapeDrawModeEnum.SHAPE_DRAW_2D3D);
	}

	public ResourceReference getResourceReference() {
		return resourceReference;
	}

	public void setResourceReference(ResourceReference resourceReference) {
		ResourceReference old = this.resourceReference;
		this.resourceReference = resourceReference;
		firePropertyChange("File Name", old, resourceReference);
	}

	/** The file relative to the model folder; "" when there is none. */
	public String getFileName() {
		// A missing reference and a reference without a file name both give "", so callers need no
		// null check. For example, a null resourceReference returns "" without touching the
		// reference.
		return resourceReference == null || resourceReference.getFileName() == null ? "" : resourceReference.getFileName();
	}

	/** The file made absolute against the model folder; "" when there is none. */
	public String getAbsoluteFileName() {
		return FileUtils.makeAbsoluteFileName(getFileName(), getModel());
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		float old = this.scale;
		this.scale = scale;
		firePropertyChange("Scale", old, scale);
	}

	@Override
	public boolean isAutoScale() {
		return autoScale;
	}

	public void setAutoScale(boolean autoScale) {
		boolean old = this.autoScale;
		this.autoScale = autoScale;
		firePropertyChange("Auto scale", old, autoScale);
	}

	public AxisOrderEnum getAxisOrder() {
		return axisOrder;
	}

	public void setAxisOrder(AxisOrderEnum axisOrder) {
		AxisOrderEnum old = this.axisOrder;
		this.axisOrder = axisOrder;
		firePropertyChange("Axis Order", old, axisOrder);
	}

	public List<Object3DColorMapping> getColorTable() {
		return colorTable;
	}

	/**
	 * The list is copied, so later edits to the caller's list do not reach the element. A null
	 * argument makes the ArrayList constructor throw before the field changes or any event fires.
	 */
	public void setColorTable(List<Object3DColorMapping> colorTable) {
		List<Object3DColorMapping> old = this.colorTable;
		this.colorTable = new ArrayList<>(colorTable);
		firePropertyChange("3D Object Color Table", old, this.colorTable);
	}

	@Override
	public Object3D clone() {
		// super.clone copies fields shallowly, so the colour table is replaced here by a new list.
		// The resource reference and the mapping objects stay shared, and the mappings are
		// immutable.
		Object3D copy = (Object3D) super.clone();
		copy.colorTable = new ArrayList<>(colorTable);
		return copy;
	}
}
