/*
 * Lists the two ways a slope's direction can be given.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * How a slope is given: by the direction angle of its rise ("Angle Z") or by its difference
 * vector ("dX", "dY") and the height difference.
 */
public enum SlopeTypeEnum {
	angle, dz
}
