/*
 * Gives the two stop rules: at the stop time, or not at all.
 */
package com.miremex.objectmodel.elements.experiment;

/**
 * When a run of an experiment stops.
 */
public enum StopOptionsEnum {
	NEVER, STOP_AT_TIME
}
