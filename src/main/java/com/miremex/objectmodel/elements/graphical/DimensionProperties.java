/*
 * Holds the two extents of a space as unit values, each 500 metres by default. Each setter
 * replaces its value as a whole and fires a property change with the old and new objects.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * The size of an agent type's continuous space (a part of the agent type): "Space Length" along
 * x and "Space Width" along y, in length units.
 */
public class DimensionProperties extends AbstractModelElement {
	private static final long serialVersionUID = 1L;

	@PropertyName("Space Length")
	private UnitValue<Double, LengthUnits> length = new UnitValue<>(500.0, LengthUnits.METER);

	@PropertyName("Space Width")
	private UnitValue<Double, LengthUnits> width = new UnitValue<>(500.0, LengthUnits.METER);

	public DimensionProperties() {
	}

	public UnitValue<Double, LengthUnits> getLength() {
		// Returns the held object itself, not a copy.
		return length;
	}

	public void setLength(UnitValue<Double, LengthUnits> length) {
		UnitValue<Double, LengthUnits> old = this.length;
		// Replaces the reference; the previous UnitValue is passed to listeners as the old value.
		this.length = length;
		firePropertyChange("Space Length", old, length);
	}

	public UnitValue<Double, LengthUnits> getWidth() {
		return width;
	}

	public void setWidth(UnitValue<Double, LengthUnits> width) {
		UnitValue<Double, LengthUnits> old = this.width;
		this.width = width;
		firePropertyChange("Space Width", old, width);
	}
}
