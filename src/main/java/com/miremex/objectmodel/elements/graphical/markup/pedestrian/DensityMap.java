/*
 * A plain property holder for a density map. Each field carries its PropertyName, and each setter
 * assigns the new value and then fires a change under that same name, old value first. No setter
 * checks its input: a null type or scheme, and any width, height or density, is stored as given.
 * Width, height and rotation are exposed through IResizable and IRotatable.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * A map of the density of pedestrians (or transporters, "Density Map Type") over a rectangle
 * "Width" by "Height" from its position, coloured by "Density Map Color Scheme" up to the
 * "Critical Density" (per square meter).
 */
public class DensityMap extends AbstractMarkup implements OMDensityMap, IResizable, IRotatable {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to PEDESTRIAN; TRANSPORTER makes the map count transporters instead.
	 */
	@PropertyName("Density Map Type")
	private DensityMapTypeEnum type = DensityMapTypeEnum.PEDESTRIAN;

	/**
	 * Width and height both start at 100, so a new map covers a 100 by 100 square from its
	 * position.
	 */
	@PropertyName("Width")
	private double width = 100;

	@PropertyName("Height")
	private double height = 100;

	/**
	 * Starts at 0, an unrotated map.
	 */
	@PropertyName("Rotation")
	private float rotation;

	@PropertyName("Density Map Color Scheme")
	private DencityMapColorSchemeEnum colorScheme = DencityMapColorSchemeEnum.LINEAR;

	/**
	 * Defaults to 2 per square metre. The setter stores zero or negative values as given.
	 */
	@PropertyName("Critical Density")
	private double criticalDensity = 2;

	public DensityMap() {
	}

	public DensityMapTypeEnum getType() {
		return type;
	}

	public void setType(DensityMapTypeEnum type) {
		DensityMapTypeEnum old = this.type;
		this.type = type;
		// The old value is captured before the assignment, so listeners receive the previous and
		// the new type. Every setter in this class repeats this order.
		firePropertyChange("Density Map Type", old, type);
	}

	@Override
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	@Override
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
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

	public DencityMapColorSchemeEnum getColorScheme() {
		return colorScheme;
	}

	public void setColorScheme(DencityMapColorSchemeEnum colorScheme) {
		DencityMapColorSchemeEnum old = this.colorScheme;
		this.colorScheme = colorScheme;
		firePropertyChange("Density Map Color Scheme", old, colorScheme);
	}

	public double getCriticalDensity() {
		return criticalDensity;
	}

	public void setCriticalDensity(double criticalDensity) {
		double old = this.criticalDensity;
		this.criticalDensity = criticalDensity;
		firePropertyChange("Critical Density", old, criticalDensity);
	}
}
