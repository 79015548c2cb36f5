/*
 * Lists the three fill styles: none, solid or hatched.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * How the inside of a closed wall is drawn.
 */
public enum WallFillingTypeEnum {
	NO_FILL, SOLID_FILL, HATCHED_AREA
}
