/*
 * Thin wrappers over ScaleUtilities that turn an element's length values into pixels, and pixels
 * back into a unit value, using the scale of the element's agent class.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * Length values of elements in pixels and back, with the element's scale (see ScaleUtilities).
 */
public final class UnitUtilities {
	private UnitUtilities() {
	}

	/** The length in pixels, or defaultValue when there is no value. */
	public static double getDoubleValue(OMAbstractModelElement element, IUnitValue<Double, LengthUnits> value, double defaultValue) {
		// A missing unit value and one without a number both give the default; getDelimiterWidth
		// in RoadUtilities relies on this by passing 0.
		return value == null || value.getValue() == null ? defaultValue : ScaleUtilities.toPixels(element, value);
	}

	/** A length in pixels as a value in the given unit. */
	public static UnitValue<Double, LengthUnits> getUnitValue(OMAbstractModelElement element, double pixels, LengthUnits unit) {
		return ScaleUtilities.toUnits(pixels, element, unit);
	}
}
