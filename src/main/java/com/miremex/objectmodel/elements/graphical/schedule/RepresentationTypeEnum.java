/*
 * Chooses whether schedule times are calendar dates or model time units.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

/**
 * Time base of a schedule: calendar dates or model time units.
 */
public enum RepresentationTypeEnum {
	calendarDates, timeUnits
}
