/*
 * Holds shared Color constants as public static fields.
 */
package com.miremex.engine.presentation;

import java.awt.Color;

/** Named colors of the engine (the web colors' values). */
public class UtilitiesColor {
	public static final Color black = new Color(0, 0, 0);
	public static final Color white = new Color(255, 255, 255);
	public static final Color green = new Color(0, 128, 0);
	public static final Color magenta = new Color(255, 0, 255);
	public static final Color dimGray = new Color(105, 105, 105);
	public static final Color DEEP_SKY_BLUE = new Color(0, 191, 255);

	/**
	 * Protected, so ColorConstants can extend the class while only subclasses and package code can
	 * create one.
	 */
	protected UtilitiesColor() {
	}
}
