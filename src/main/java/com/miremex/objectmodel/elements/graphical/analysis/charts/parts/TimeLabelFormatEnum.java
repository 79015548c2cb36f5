/*
 * Choices for labelling a time axis; unlike the other chart enums, it carries no engine mapping.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

/**
 * How the time axis of a time chart is labelled: in model time, or as calendar date, time of day
 * or both.
 */
public enum TimeLabelFormatEnum {
	MODEL_TIME, DATE, TIME, DATE_TIME
}
