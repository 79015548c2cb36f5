/*
 * Pairs a value of any type with a unit from an IUnitEnum type.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

/**
 * A value with its unit.
 */
public interface IUnitValue<V, U extends IUnitEnum> {
	V getValue();

	U getUnit();
}
