/*
 * Only inherits UtilitiesColor's static colors, and its private constructor allows no instances.
 */
package com.miremex.engine.presentation;

/** Another name of {@link UtilitiesColor}, kept for its caller; it adds nothing. */
public final class ColorConstants extends UtilitiesColor {
	private ColorConstants() {
	}
}
