/*
 * Ties each kind of unit to the enum that lists its units, so code can reach a type's units from
 * the type itself.
 */
package com.miremex.objectmodel.elements.units;

/**
 * The kinds of units, each with the enum of its units.
 */
public enum UnitType {
	LENGTH(LengthUnits.class), TIME(TimeUnits.class);

	private final Class<? extends IUnitEnum> enumClass;

	UnitType(Class<? extends IUnitEnum> enumClass) {
		this.enumClass = enumClass;
	}

	/** The enum whose constants are the units of this type. */
	public Class<? extends IUnitEnum> getEnumClass() {
		// Calling getEnumConstants on the returned class gives the units of this type.
		return enumClass;
	}
}
