/*
 * Chooses whether a traffic light follows fixed phases or is set by custom code.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * How a traffic light switches: through its phases by fixed times, or as the model's code sets it.
 */
public enum TrafficLightType {
	FIXED_PHASES, CUSTOM
}
