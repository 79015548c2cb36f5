/*
 * Lists the signals a traffic light can give a line in one phase, including off.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * The signal a traffic light shows a line in one phase.
 */
public enum TrafficLightState {
	GREEN, YELLOW, RED, OFF
}
