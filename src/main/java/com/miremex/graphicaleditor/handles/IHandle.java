/*
 * Contract for handles that drive an AbstractHandleOperation subtype, with their shared sizes and
 * colours.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.operations.AbstractHandleOperation;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;

public interface IHandle extends IFigureManipulator {
	public static final int HANDLE_SIZE = 6;
	public static final int HANDLE_SIZE_MEDIUM = 4;
  	public static final Color HANDLE_WRONG_COLOR = ColorConstants.red;
    public static final Color HANDLE_FOREGROUND_COLOR = ColorConstants.blue;
    /**
     * White fill with a blue outline, unlike clicker handles, whose fill matches their outline.
     */
    public static final Color HANDLE_BACKGROUND_COLOR = ColorConstants.white;
    public static final int HANDLE_ALPHA = 110;
    
    Cursor getCursor();
    
    Point getPosition();
    
    Class<? extends AbstractHandleOperation> getOperationClass();
}
