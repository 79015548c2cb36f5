/*
 * Contract for clicker handles: beyond IFigureManipulator they give a separate mouse-down cursor,
 * a position, and an operation class limited to AbstractClickerHandleOperation subtypes.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.operations.AbstractClickerHandleOperation;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;

public interface IClickerHandle extends IFigureManipulator {
	public static final Color DEFAULT_HANDLE_WRONG_COLOR = ColorConstants.red;

	/**
	 * Fill and outline share this blue because the background colour is set equal to it; wrong
	 * handles switch only the outline to red.
	 */
	public static final Color DEFAULT_HANDLE_FOREGROUND_COLOR = ColorConstants.blue;

	/**
	 * The color of the filled handle drawings.
	 */
	public static final Color DEFAULT_HANDLE_BACKGROUND_COLOR = DEFAULT_HANDLE_FOREGROUND_COLOR;

	public static final int HANDLE_ALPHA = 110;

	Cursor getCursor();

	Cursor getMouseDownCursor();

	Point getPosition();

	Class<? extends AbstractClickerHandleOperation> getOperationClass();

}
