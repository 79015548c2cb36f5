/*
 * Pairs the element's Slope with the flag that says whether it is in effect.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * An area that can be sloped: it owns a Slope, which applies (and is shown) when it is sloped.
 */
public interface ISloped {
	Slope getSlope();

	boolean isSloped();
}
