/*
 * Lists length units, each with the number of meters one unit holds; conversions multiply or
 * divide by that factor.
 */
package com.miremex.objectmodel.elements.units;

/**
 * Units of length; the base unit is the meter.
 */
public enum LengthUnits implements IUnitEnum {
	MILLIMETER("millimeters", 0.001), CENTIMETER("centimeters", 0.01), METER("meters", 1),
	KILOMETER("kilometers", 1000), INCH("inches", 0.0254), FOOT("feet", 0.3048), YARD("yards", 0.9144),
	MILE("miles", 1609.344), NAUTICAL_MILE("nautical miles", 1852);

	private final String text;
	/**
	 * Meters in one unit, e.g. 1609.344 for a mile.
	 */
	private final double meters;

	LengthUnits(String text, double meters) {
		this.text = text;
		this.meters = meters;
	}

	@Override
	public UnitType getType() {
		return UnitType.LENGTH;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public double fromBase(double value) {
		// E.g. KILOMETER.fromBase(2500) is 2500 / 1000 = 2.5.
		return value / meters;
	}

	@Override
	public double toBase(double value) {
		return value * meters;
	}
}
