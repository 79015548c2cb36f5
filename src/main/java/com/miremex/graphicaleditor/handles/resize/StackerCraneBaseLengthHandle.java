/*
 * Places the top or bottom handle for a stacker crane's base length; it can be built from a single
 * crane or a crane system. The local x comes from the system figure's position for the crane, and
 * y starts at the crane offset minus the rail offset; the BOTTOM handle adds the base length. All
 * lengths are scaled first, then the point is rotated and translated by the scaled origin.
 * getHandleType tells the shared stacker-crane handling which end this is.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCraneSystem;
import com.miremex.graphicaleditor.figures.markup.material.StackerCraneSystemFigure;
import com.miremex.graphicaleditor.handles.AbstractStackerCraneHandle;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.graphics.Cursor;

public class StackerCraneBaseLengthHandle extends AbstractStackerCraneHandle {
    
    public static enum Type {
        TOP,
        BOTTOM;
    }
    
    private Type type;
    /**
     * Reused and returned on every getPosition call instead of allocating a new point.
     */
    private PrecisionPoint handlePosition = new PrecisionPoint();
    
    public StackerCraneBaseLengthHandle(EditableStackerCrane editable, Type type) {
        super(editable);
        this.type = type;
    }
    
    public StackerCraneBaseLengthHandle(EditableStackerCraneSystem editable, Type type) {
        super(editable);
        this.type = type;
    }
    
    @Override
    public Point getPosition() {
        double x = StackerCraneSystemFigure.getStackerCraneRelativeX(getEditableCrane(), scale);
        // For example, railOffset 2, craneOffset 5 and scale 10 give y = 30; a BOTTOM handle with
        // baseLength 4 then lands at 70.
        double y = -getEditable().getRailOffset() * scale + getEditable().getCraneOffset() * scale;
        double levelOffset = 0d;
        switch (type) {
        case BOTTOM:
            levelOffset = getEditable().getBaseLength() * scale;
            break;
        case TOP:
            levelOffset = 0d;
            break;
        }
        handlePosition.setPreciseLocation(x, y + levelOffset);
        PointGeometry.rotate(handlePosition, getEditable().getRotation());
        // The origin is multiplied by scale because the local point is already in scaled units.
        handlePosition.translate(getEditable().getX() * scale, getEditable().getY() * scale);
        return handlePosition;
    }
    
    @Override
    public HandleType getHandleType() {
        switch (type) {
        case BOTTOM:
            return HandleType.BASE_LENGTH_BOTTOM;
        case TOP:
            return HandleType.BASE_LENGTH_TOP;
        default:
            // Only reached if Type gains a constant that this switch does not handle.
            throw new IncompatibleClassChangeError();
        }
    }
    
    @Override
    public Cursor getCursor() {
        // Both handles differ only in local y, so they share one cursor that follows the crane
        // rotation.
        return ResizeHandle.getCursor(getEditable().getRotation());
    }

}
