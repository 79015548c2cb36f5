package com.miremex.graphicaleditor.handles;

import org.eclipse.swt.graphics.Cursor;

/**
 * Common interface for handle and clicker handle figures.
 */
public interface IFigureManipulator {
	/**
	 * Returns whether the handle is visible.
	 *
	 * @return whether the handle is visible
	 */
	boolean isVisible();

	/**
	 * Implementations here delegate to the three-argument form with zero tolerance.
	 */
	boolean containsPoint(int x, int y);

	/**
	 * Returns true if the point (x, y) lies inside the handle's bounds, or
	 * within the given tolerant bound
	 */
	public boolean containsPoint(int x, int y, int tolerantBound);

	/**
	 * Gets cursor associated with the handle.
	 *
	 * @return the cursor 
	 */
	Cursor getCursor();

	/**
	 * Implementations here draw the outline in the wrong color while it is set.
	 */
	void setWrong(boolean wrong);
}
