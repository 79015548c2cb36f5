package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * The doors of an elevator: at the front only, or at the front and the rear.
 */
public enum ElevatorDoorsConfiguration {
	FRONT, FRONT_REAR
}
