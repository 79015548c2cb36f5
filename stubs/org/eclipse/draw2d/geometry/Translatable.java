// Stands in for draw2d's Translatable; written from the project's callers.
package org.eclipse.draw2d.geometry;

/** Something that can be moved and scaled between coordinate systems. */
public interface Translatable {
	void performTranslate(int dx, int dy);

	void performScale(double factor);
}
