// Stands in for draw2d's FreeformFigure; written from the project's callers.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A figure without fixed bounds: its extent is whatever its children cover, in any direction,
 * and its bounds are set from outside (by a FreeformViewport) to at least that extent.
 */
public interface FreeformFigure extends IFigure {
	/** The area the children cover, in this figure's bounds' coordinates. */
	Rectangle getFreeformExtent();

	/** Sets the bounds of this figure and of its freeform children, without moving any child. */
	void setFreeformBounds(Rectangle bounds);
}
