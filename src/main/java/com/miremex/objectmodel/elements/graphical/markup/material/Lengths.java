/*
 * Helpers that let the setters accept any IUnitValue while the fields always hold a UnitValue, and
 * that build meter defaults.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * Lengths kept by material handling elements: immutable UnitValues (setters take any IUnitValue).
 */
final class Lengths {
	private Lengths() {
	}

	static UnitValue<Double, LengthUnits> of(IUnitValue<Double, LengthUnits> value) {
		// An existing UnitValue is returned as the same instance, not copied.
		if (value instanceof UnitValue<Double, LengthUnits> u) {
			return u;
		}
		// Any other implementation is rebuilt from its value and unit, and null passes through as
		// null.
		return value == null ? null : new UnitValue<>(value.getValue(), value.getUnit());
	}

	static UnitValue<Double, LengthUnits> meters(double meters) {
		return new UnitValue<>(meters, LengthUnits.METER);
	}

	/** The value in meters. */
	static double inMeters(IUnitValue<Double, LengthUnits> value) {
		// A null value throws NullPointerException here, unlike of.
		return value.getUnit().toBase(value.getValue());
	}
}
