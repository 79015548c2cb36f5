package com.miremex.objectmodel.elements.graphical.shapes.lines;

/**
 * The dash pattern of a shape's line.
 */
public enum EnumLineStyle {
	SOLID, DOTTED, DASHED
}
