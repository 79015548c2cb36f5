/*
 * Adds a unit to ICodeValue; getValue returns only the code, without the unit.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

/**
 * A value given as code, in a unit.
 */
public interface ICodeUnitValue<U extends IUnitEnum> extends ICodeValue {
	U getUnit();

	/** The bare value: the code. */
	default String getValue() {
		return getCode();
	}
}
