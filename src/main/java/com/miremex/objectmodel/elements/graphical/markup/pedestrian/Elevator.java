/*
 * A plain property holder for an elevator cabin. Each setter assigns the new value and then fires
 * a change named as its field's PropertyName, old value first. The two lengths are stored as the
 * caller's UnitValue objects, with no conversion and no check. The colours and materials are
 * nullable and independent of each other. Rotation is exposed through IRotatable.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * An elevator cabin centred on its position: "Width" by "Depth" (lengths in units), turned by
 * "Rotation"; walls drawn "Line Width" thick in "Wall Color" (or "Wall Material"), the platform
 * in "Platform Color" (or "Platform Material"); doors by "Elevator doors configuration". A null
 * colour and material give the default colours.
 */
public class Elevator extends AbstractMarkup implements OMElevator, IRotatable {
	private static final long serialVersionUID = 1L;

	/**
	 * Width and depth both start at 2 m, a 2 by 2 m cabin centred on its position, so each wall
	 * lies 1 m from the centre.
	 */
	@PropertyName("Width")
	private UnitValue<Double, LengthUnits> width = new UnitValue<>(2.0, LengthUnits.METER);

	@PropertyName("Depth")
	private UnitValue<Double, LengthUnits> depth = new UnitValue<>(2.0, LengthUnits.METER);

	@PropertyName("Rotation")
	private float rotation;

	/**
	 * Starts at 1; the setter accepts any value.
	 */
	@PropertyName("Line Width")
	private double lineWidth = 1;

	/**
	 * Both colours and both materials start null, and each can be set or cleared on its own.
	 */
	@PropertyName("Wall Color")
	private Integer wallColor;

	@PropertyName("Wall Material")
	private MaterialEnum wallMaterial;

	@PropertyName("Platform Color")
	private Integer platformColor;

	@PropertyName("Platform Material")
	private MaterialEnum platformMaterial;

	/**
	 * Defaults to FRONT, doors on the front only.
	 */
	@PropertyName("Elevator doors configuration")
	private ElevatorDoorsConfiguration doorsConfiguration = ElevatorDoorsConfiguration.FRONT;

	public Elevator() {
	}

	/**
	 * Returned as IUnitValue, while setWidth takes a UnitValue. A value read through the getter
	 * has to be a UnitValue to be passed back.
	 */
	public IUnitValue<Double, LengthUnits> getWidth() {
		return width;
	}

	public void setWidth(UnitValue<Double, LengthUnits> width) {
		UnitValue<Double, LengthUnits> old = this.width;
		this.width = width;
		// The given object itself becomes the field, with no Lengths conversion and no null check.
		// A null width is stored and fired like any other value.
		firePropertyChange("Width", old, width);
	}

	public IUnitValue<Double, LengthUnits> getDepth() {
		return depth;
	}

	public void setDepth(UnitValue<Double, LengthUnits> depth) {
		UnitValue<Double, LengthUnits> old = this.depth;
		// Same storing rule as setWidth: the given object is kept as it is.
		this.depth = depth;
		firePropertyChange("Depth", old, depth);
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

	public double getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Line Width", old, lineWidth);
	}

	public Integer getWallColor() {
		return wallColor;
	}

	public void setWallColor(Integer wallColor) {
		Integer old = this.wallColor;
		this.wallColor = wallColor;
		firePropertyChange("Wall Color", old, wallColor);
	}

	public MaterialEnum getWallMaterial() {
		return wallMaterial;
	}

	public void setWallMaterial(MaterialEnum wallMaterial) {
		MaterialEnum old = this.wallMaterial;
		this.wallMaterial = wallMaterial;
		firePropertyChange("Wall Material", old, wallMaterial);
	}

	public Integer getPlatformColor() {
		return platformColor;
	}

	public void setPlatformColor(Integer platformColor) {
		Integer old = this.platformColor;
		this.platformColor = platformColor;
		firePropertyChange("Platform Color", old, platformColor);
	}

	public MaterialEnum getPlatformMaterial() {
		return platformMaterial;
	}

	public void setPlatformMaterial(MaterialEnum platformMaterial) {
		MaterialEnum old = this.platformMaterial;
		this.platformMaterial = platformMaterial;
		firePropertyChange("Platform Material", old, platformMaterial);
	}

	public ElevatorDoorsConfiguration getDoorsConfiguration() {
		return doorsConfiguration;
	}

	public void setDoorsConfiguration(ElevatorDoorsConfiguration doorsConfiguration) {
		ElevatorDoorsConfiguration old = this.doorsConfiguration;
		this.doorsConfiguration = doorsConfiguration;
		// A null configuration is stored as given.
		firePropertyChange("Elevator doors configuration", old, doorsConfiguration);
	}
}
