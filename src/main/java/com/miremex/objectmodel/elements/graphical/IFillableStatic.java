/*
 * Reads only the fill color, as an Integer that may be null.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a fill color ("Fill Color", ARGB, null for none).
 */
public interface IFillableStatic {
	Integer getFillColor();
}
