/*
 * Holds the editable properties of a lift markup: platform size, rotation, colours and materials.
 * Each setter keeps the previous value, stores the new one and fires a property change under the
 * same name as the field's @PropertyName, so listeners get the old and the new value. Lengths pass
 * through Lengths.of before they are stored, so the getters return a UnitValue even when the
 * caller passed some other IUnitValue. Colours and materials have only getters in this class.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.IConnectableNode;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * A lift carrying items between levels: a platform "Width" by "Depth" (units) centred on its
 * position and turned by its "Rotation". Conveyors start or end at the middles of its sides
 * (support.LiftConnectionHelper).
 */
public class Lift extends AbstractMarkup implements OMLift, IRotatable, IConnectableNode {
	private static final long serialVersionUID = 1L;

	/**
	 * Width and Depth start equal, so a new lift's platform is square.
	 */
	@PropertyName("Width")
	private UnitValue<Double, LengthUnits> width = Lengths.meters(2);

	@PropertyName("Depth")
	private UnitValue<Double, LengthUnits> depth = Lengths.meters(2);

	@PropertyName("Rotation")
	private float rotation;

	@PropertyName("Line Color")
	private Integer lineColor = 0xFF000000;

	@PropertyName("Fill Color")
	private Integer fillColor = 0xFFD3D3D3;

	/**
	 * Neither material has an initial value, so both are null until they are set.
	 */
	@PropertyName("Line Material")
	private MaterialEnum lineMaterial;

	@PropertyName("Fill Material")
	private MaterialEnum fillMaterial;

	public UnitValue<Double, LengthUnits> getWidth() {
		return width;
	}

	public void setWidth(IUnitValue<Double, LengthUnits> width) {
		// The old value is read before the assignment so that the change event can carry both
		// values.
		UnitValue<Double, LengthUnits> old = this.width;
		this.width = Lengths.of(width);
		firePropertyChange("Width", old, this.width);
	}

	@Override
	public UnitValue<Double, LengthUnits> getDepth() {
		return depth;
	}

	public void setDepth(IUnitValue<Double, LengthUnits> depth) {
		// The same order as setWidth: read the old value, normalise and store the new one, then
		// notify.
		UnitValue<Double, LengthUnits> old = this.depth;
		this.depth = Lengths.of(depth);
		firePropertyChange("Depth", old, this.depth);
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

	public Integer getLineColor() {
		return lineColor;
	}

	public Integer getFillColor() {
		return fillColor;
	}

	public MaterialEnum getLineMaterial() {
		return lineMaterial;
	}

	public MaterialEnum getFillMaterial() {
		return fillMaterial;
	}
}
