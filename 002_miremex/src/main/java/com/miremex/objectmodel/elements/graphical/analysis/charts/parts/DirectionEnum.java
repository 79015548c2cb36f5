package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

/**
 * Direction in which the bars of a chart grow.
 */
public enum DirectionEnum {
	UP, DOWN, RIGHT, LEFT
}
