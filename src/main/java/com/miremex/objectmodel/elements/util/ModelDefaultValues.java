/*
 * Fallback ARGB colours that drawing code reads when an element sets no colour of its own, kept as
 * constants in a class that cannot be instantiated.
 */
package com.miremex.objectmodel.elements.util;

/**
 * Colours (ARGB) elements are drawn with when they have none of their own.
 */
public final class ModelDefaultValues {
	/** Grey: a conveyor node with no conveyor attached. */
	public static final int DEFAULT_CONVEYOR_COLOR = 0xFF808080;
	/** Dark slate grey: the walls of an elevator cabin. */
	public static final int DEFAULT_ELEVATOR_WALL_COLOR = 0xFF2F4F4F;
	/** Light grey: the platform of an elevator cabin. */
	public static final int DEFAULT_ELEVATOR_PLATFORM_COLOR = 0xFFD3D3D3;

	/**
	 * The private constructor keeps this constant holder from ever having instances.
	 */
	private ModelDefaultValues() {
	}
}
