/*
 * Lists the five drawing styles a path can be given.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * How a path is drawn: a line (solid or dashed, "Line Width" wide) or, "Width" wide, as a road,
 * a railroad or a conveyor.
 */
public enum PathTypeEnum {
	line, dashedLine, road, railroad, conveyor
}
