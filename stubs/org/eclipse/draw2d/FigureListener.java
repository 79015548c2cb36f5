// Stands in for draw2d's FigureListener; written from the project's callers.
package org.eclipse.draw2d;

/** Told when a figure has moved or changed its size. */
public interface FigureListener {
	void figureMoved(IFigure source);
}
