/*
 * Lists time units, each with its length in milliseconds; conversions scale by that length against
 * the second as base unit.
 */
package com.miremex.objectmodel.elements.units;

/**
 * Units of time; the base unit is the second.
 */
public enum TimeUnits implements IUnitEnum {
	MILLISECOND("milliseconds", 1), SECOND("seconds", 1000), MINUTE("minutes", 60_000L),
	HOUR("hours", 3_600_000L), DAY("days", 86_400_000L), WEEK("weeks", 604_800_000L);

	private final String text;
	private final long millis;

	TimeUnits(String text, long millis) {
		this.text = text;
		this.millis = millis;
	}

	@Override
	public UnitType getType() {
		return UnitType.TIME;
	}

	@Override
	public String getText() {
		return text;
	}

	/** Milliseconds in one unit. */
	public long getLongValue() {
		return millis;
	}

	/** The unit a schedule counts its intervals in when the model counts in this unit. */
	public TimeUnits getScheduleConstant() {
		return this;
	}

	@Override
	public double fromBase(double value) {
		// E.g. MINUTE.fromBase(90) is 90 * 1000 / 60000 = 1.5; dividing the double by the long
		// keeps the fraction.
		return value * 1000.0 / millis;
	}

	@Override
	public double toBase(double value) {
		// E.g. HOUR.toBase(2) is 2 * 3600000 / 1000 = 7200 seconds.
		return value * millis / 1000.0;
	}
}
