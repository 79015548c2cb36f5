/*
 * Holds the markup kind and the line-join tolerance chosen for a CAD conversion in an immutable
 * object; both values are stored as given, with no checks for null or for a negative tolerance.
 */
package com.miremex.ui;

/** What the lines of a CAD drawing become when it is converted to markup. */
public class MarkupSettings {
	/** The kinds of markup a CAD drawing converts to. */
	public enum MarkupType {
		PATH, WALL, ROAD, CONVEYOR
	}

	private final MarkupType type;
	private final double joinTolerance;

	/** joinTolerance: CAD lines whose ends are at most this far apart become one element. */
	public MarkupSettings(MarkupType type, double joinTolerance) {
		this.type = type;
		this.joinTolerance = joinTolerance;
	}

	public MarkupType getType() {
		return type;
	}

	public double getJoinTolerance() {
		return joinTolerance;
	}
}
