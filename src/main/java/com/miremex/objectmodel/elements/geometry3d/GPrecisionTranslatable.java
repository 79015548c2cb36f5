/*
 * Declares moving every point of a list by fractional double offsets.
 */
package com.miremex.objectmodel.elements.geometry3d;

/**
 * A point list that can be moved by fractional amounts.
 */
public interface GPrecisionTranslatable {
	void translate(double dx, double dy);
}
