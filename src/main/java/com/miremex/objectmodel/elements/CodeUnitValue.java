/*
 * Pairs a code string with a unit. withCode keeps the unit and changes only the code, and two
 * values are equal only with the same class, code and unit.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

import java.util.Objects;

/**
 * An immutable value given as code, in a unit (for example "15" seconds).
 */
public class CodeUnitValue<T extends IUnitEnum> extends CodeValue implements ICodeUnitValue<T> {
	private final T unit;

	public CodeUnitValue(String code, T unit) {
		super(code);
		this.unit = unit;
	}

	@Override
	public T getUnit() {
		return unit;
	}

	@Override
	public CodeUnitValue<T> withCode(String code) {
		return new CodeUnitValue<>(code, unit);
	}

	@Override
	public boolean equals(Object o) {
		// The cast cannot fail, because super.equals has already checked that o has exactly this
		// class.
		return super.equals(o) && Objects.equals(unit, ((CodeUnitValue<?>) o).unit);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getCode(), unit);
	}

	@Override
	public String toString() {
		return getCode() + " " + unit;
	}
}
