/*
 * Pairs a value of any type with a unit enum. The pair is immutable and serializable, and it
 * compares by content.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

import java.util.Objects;

/**
 * An immutable value with its unit (for example 5.0 meters).
 */
public class UnitValue<V, U extends IUnitEnum> implements IUnitValue<V, U>, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final V value;
	private final U unit;

	public UnitValue(V value, U unit) {
		this.value = value;
		this.unit = unit;
	}

	@Override
	public V getValue() {
		return value;
	}

	@Override
	public U getUnit() {
		return unit;
	}

	@Override
	public boolean equals(Object o) {
		// The pattern test matches any UnitValue whatever its type arguments, and Objects.equals
		// lets a null value or unit compare equal to null.
		return o instanceof UnitValue<?, ?> u && Objects.equals(value, u.value) && Objects.equals(unit, u.unit);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal pairs always get equal hashes.
		return Objects.hash(value, unit);
	}

	@Override
	public String toString() {
		// Joins the value and the unit with one space; each part prints through its own toString,
		// or as "null".
		return value + " " + unit;
	}
}
