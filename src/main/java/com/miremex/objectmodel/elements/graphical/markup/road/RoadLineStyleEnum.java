/*
 * Lists the line styles for road delimiters and groups them by dashing and by doubling.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import java.util.EnumSet;
import java.util.Set;

/**
 * How the lines between lanes and between the directions of a road are drawn.
 */
public enum RoadLineStyleEnum {
	/**
	 * SINGLE_SOLID is in neither set below, and a style can be in both.
	 */
	SINGLE_SOLID, SINGLE_DASHED, DOUBLE_SOLID, DOUBLE_DASHED;

	/** The styles drawn with dashes. */
	public static final Set<RoadLineStyleEnum> DASHED_STYLES = EnumSet.of(SINGLE_DASHED, DOUBLE_DASHED);

	/** The styles drawn as two lines. */
	public static final Set<RoadLineStyleEnum> DOUBLE_STYLES = EnumSet.of(DOUBLE_SOLID, DOUBLE_DASHED);
}
