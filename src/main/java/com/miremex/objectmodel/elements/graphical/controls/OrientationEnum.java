/*
 * HORIZONTAL is the default of Slider and ProgressBar, VERTICAL the default of RadioButtons.
 */
package com.miremex.objectmodel.elements.graphical.controls;

/**
 * The direction a slider, progress bar or set of radio buttons is laid out in.
 */
public enum OrientationEnum {
	HORIZONTAL, VERTICAL
}
