/*
 * Two mast types, each carrying its mast count as a field, so callers use mastCount() instead of
 * switching on the constant.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * The masts of the stacker cranes of a system ("STACKER_CRANE_MAST_TYPE").
 */
public enum StackerCraneMastTypeEnum {
	SINGLE_MAST(1), DOUBLE_MAST(2);

	private final int mastCount;

	StackerCraneMastTypeEnum(int mastCount) {
		this.mastCount = mastCount;
	}

	/** How many masts a crane of this type has. */
	public int mastCount() {
		return mastCount;
	}
}
