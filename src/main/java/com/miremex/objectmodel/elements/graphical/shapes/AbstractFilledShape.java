/*
 * Adds a rotation and a fill, given as a colour or a material, to line-styled shapes; each setter
 * fires under its property name.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.graphical.IRotatable;

/**
 * A closed shape turned about its position ("Rotation") and filled with "Fill Color" (ARGB, null
 * for none) or "Fill Material" (a texture, which wins when set).
 */
public abstract class AbstractFilledShape extends AbstractLineStyledShape implements IFillableStatic, IRotatable {
	private static final long serialVersionUID = 1L;

	/**
	 * This rotation is separate from AbstractBoxShape's, since the two classes stand on different
	 * branches below AbstractShape.
	 */
	@PropertyName("Rotation")
	private float rotation;

	/**
	 * The default fill colour is non-null, so a new shape is filled.
	 */
	@PropertyName("Fill Color")
	private Integer fillColor = 0xFFFFFFFF;

	@PropertyName("Fill Material")
	private MaterialEnum fillMaterial;

	protected AbstractFilledShape() {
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

	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	public void setFillColor(Integer fillColor) {
		// Null is accepted and means no fill colour.
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	public MaterialEnum getFillMaterial() {
		return fillMaterial;
	}

	public void setFillMaterial(MaterialEnum fillMaterial) {
		MaterialEnum old = this.fillMaterial;
		this.fillMaterial = fillMaterial;
		firePropertyChange("Fill Material", old, fillMaterial);
	}
}
