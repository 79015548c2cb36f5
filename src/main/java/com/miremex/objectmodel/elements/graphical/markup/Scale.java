/*
 * Turns a ruler into a pixels-per-unit figure for an agent type. The type, lengths, unit, explicit
 * scale, inheritance flag and rotation are bound properties, each announced under its
 * @PropertyName string. getCanonicalScale reads whichever inputs the current type selects.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * The ruler of an agent type: how many pixels make a length unit. With BASED_ON_LENGTH the ruler
 * is "Length" pixels long and stands for "Length Model" units; with EXPLICITLY_DEFINED "Scale"
 * gives the pixels per unit. A new scale: a 100 pixel ruler of 10 meters. It lies on the agent
 * type itself, not on a level (so it is no level element).
 */
public class Scale extends AbstractAnimationLayerElement implements OMScale, IMarkupElement, IRotatable {
	private static final long serialVersionUID = 1L;

	/** How the scale is given. */
	public enum ScaleTypeEnum {
		BASED_ON_LENGTH, EXPLICITLY_DEFINED
	}

	/**
	 * Switching the type leaves the other mode's values untouched, so switching back restores
	 * them; getCanonicalScale ignores the unused ones.
	 */
	@PropertyName("Type")
	private ScaleTypeEnum scaleType = ScaleTypeEnum.BASED_ON_LENGTH;

	@PropertyName("Length")
	private double length = 100;

	/**
	 * Read through getLengthModel but written through setModelLength.
	 */
	@PropertyName("Length Model")
	private double lengthModel = 10;

	/**
	 * The unit that both the model length and the explicit scale are counted in; getCanonicalScale
	 * does not convert by it.
	 */
	@PropertyName("Length Units")
	private LengthUnits lengthUnits = LengthUnits.METER;

	/**
	 * The default of 10 matches the default ruler (100 pixels over 10 units), so a new scale gives
	 * 10 pixels per unit in either mode.
	 */
	@PropertyName("Scale")
	private double scale = 10;

	@PropertyName("Inherited From Parent Agent Type")
	private boolean inherited;

	@PropertyName("Rotation")
	private float rotation;

	public Scale() {
	}

	public ScaleTypeEnum getScaleType() {
		return scaleType;
	}

	public void setScaleType(ScaleTypeEnum scaleType) {
		ScaleTypeEnum old = this.scaleType;
		this.scaleType = scaleType;
		firePropertyChange("Type", old, scaleType);
	}

	/** The ruler's length in pixels. */
	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		double old = this.length;
		this.length = length;
		firePropertyChange("Length", old, length);
	}

	/** The ruler's length in length units (BASED_ON_LENGTH). */
	public double getLengthModel() {
		return lengthModel;
	}

	public void setModelLength(double lengthModel) {
		double old = this.lengthModel;
		this.lengthModel = lengthModel;
		firePropertyChange("Length Model", old, lengthModel);
	}

	public LengthUnits getLengthUnits() {
		return lengthUnits;
	}

	public void setLengthUnits(LengthUnits lengthUnits) {
		LengthUnits old = this.lengthUnits;
		this.lengthUnits = lengthUnits;
		firePropertyChange("Length Units", old, lengthUnits);
	}

	/** Pixels per length unit (EXPLICITLY_DEFINED). */
	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		double old = this.scale;
		this.scale = scale;
		firePropertyChange("Scale", old, scale);
	}

	/** Pixels per length unit, however the scale is given. */
	public double getCanonicalScale() {
		// Based on length, the defaults give 100 / 10 = 10, and a 250-pixel ruler for 5 meters
		// gives 50. A Length Model of 0 makes this double division infinite, or NaN if Length is
		// also 0, rather than throwing.
		return scaleType == ScaleTypeEnum.BASED_ON_LENGTH ? length / lengthModel : scale;
	}

	public boolean isInherited() {
		return inherited;
	}

	public void setInherited(boolean inherited) {
		boolean old = this.inherited;
		this.inherited = inherited;
		firePropertyChange("Inherited From Parent Agent Type", old, inherited);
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
}
