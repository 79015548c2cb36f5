/*
 * Wraps model units as engine units. getEngineUnits makes a new wrapper on each call. convertTo
 * hands the value and the target's wrapped unit to the model unit's convert, so all conversion
 * rules live in IUnitEnum.
 */
package com.miremex.codegen;

import com.miremex.objectmodel.elements.units.IUnitEnum;

/**
 * The simulation engine's counterparts of the model's constants: the engine's units, which
 * convert values between one another.
 */
public class EngineConstantEnums {
	/**
	 * An engine unit (the engine's constant of the same name as the model's unit).
	 */
	public static final class EngineUnit {
		private final IUnitEnum unit;

		private EngineUnit(IUnitEnum unit) {
			this.unit = unit;
		}

		/** The value in this unit converted to the other unit (of the same quantity). */
		public double convertTo(double value, EngineUnit to) {
			return unit.convert(value, to.unit);
		}
	}

	public static EngineUnit getEngineUnits(IUnitEnum unit) {
		return new EngineUnit(unit);
	}
}
