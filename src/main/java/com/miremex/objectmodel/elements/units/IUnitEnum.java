/*
 * Declares units that convert through their type's base unit; convert chains toBase of one unit
 * with fromBase of the other.
 */
package com.miremex.objectmodel.elements.units;

/**
 * A unit of measure: a constant of one of the unit enums, each enum being one {@link UnitType}.
 * Constant names are unique across the enums.
 */
public interface IUnitEnum {
	String name();

	UnitType getType();

	/** The name shown to the user. */
	String getText();

	/** The value in this unit of the given value in the type's base unit. */
	double fromBase(double value);

	/** The value in the type's base unit of the given value in this unit. */
	double toBase(double value);

	/** Converts a value in this unit to the other unit of the same type. */
	default double convert(double value, IUnitEnum to) {
		// E.g. 1 foot to inches: toBase gives 0.3048 meters, and dividing by 0.0254 gives 12.
		return to.fromBase(toBase(value));
	}
}
