/*
 * Chooses whether schedule entries are intervals or exact times.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * How the entries of a schedule are given.
 */
public enum RepresentationModeEnum {
	intervals, exactTimes
}
