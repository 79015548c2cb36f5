/*
 * Holds a tank's diameter, colour and material as bound properties, each setter firing a change
 * under the name its field's @PropertyName carries.
 */
package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

/**
 * A tank of fluid: a circle of "Diameter" pixels centred on its position, outlined in "Line
 * Color" (or "Line Material").
 */
public class StorageTank extends AbstractMarkup implements OMStorageTank, ILineMaterialEnabled {
	private static final long serialVersionUID = 1L;

	/**
	 * The default of 40 makes a circle reaching 20 pixels from the position in each direction.
	 */
	@PropertyName("Diameter")
	private double diameter = 40;

	@PropertyName("Line Color")
	private Integer lineColor = 0xFF4682B4;

	@PropertyName("Line Material")
	private MaterialEnum lineMaterial;

	public StorageTank() {
	}

	public double getDiameter() {
		return diameter;
	}

	/**
	 * Any value is stored exactly as given, and the event carries the previous diameter as its old
	 * value.
	 */
	public void setDiameter(double diameter) {
		double old = this.diameter;
		this.diameter = diameter;
		firePropertyChange("Diameter", old, diameter);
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
}
