/*
 * Places the top or bottom handle for a stacker crane's rail offset; it can be built from a single
 * crane or a crane system. x comes from the system figure's position for the crane. The TOP handle
 * sits at minus the rail offset, and the BOTTOM handle is moved down by the element height. The
 * scaled point is then rotated and translated by the scaled origin, and getHandleType reports
 * which end it is.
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

public class StackerCraneRailOffsetHandle extends AbstractStackerCraneHandle {
    
    public static enum Type {
        TOP,
        BOTTOM;
    }
    
    private Type type;
    /**
     * Reused and returned on every getPosition call instead of allocating a new point.
     */
    private PrecisionPoint handlePosition = new PrecisionPoint();
    
    public StackerCraneRailOffsetHandle(EditableStackerCrane editable, Type type) {
        super(editable);
        this.type = type;
    }
    
    public StackerCraneRailOffsetHandle(EditableStackerCraneSystem editable, Type type) {
        super(editable);
        this.type = type;
    }
    
    @Override
    public Point getPosition() {
        double x = StackerCraneSystemFigure.getStackerCraneRelativeX(getEditableCrane(), scale);
        double levelOffset = 0d;
        switch (type) {
        case BOTTOM:
            levelOffset = getEditable().getHeight() * scale;
            break;
        case TOP:
            levelOffset = 0d;
            break;
        }
        // For example, height 8, railOffset 2 and scale 10 give y = -20 for TOP and 60 for BOTTOM.
        double y = levelOffset - getEditable().getRailOffset() * scale;
        handlePosition.setPreciseLocation(x, y);
        PointGeometry.rotate(handlePosition, getEditable().getRotation());
        // Scaled origin, matching the already scaled local coordinates.
        handlePosition.translate(getEditable().getX() * scale, getEditable().getY() * scale);
        return handlePosition;
    }
    
    @Override
    public HandleType getHandleType() {
        switch (type) {
        case BOTTOM:
            return HandleType.RAIL_OFFSET_BOTTOM;
        case TOP:
            return HandleType.RAIL_OFFSET_TOP;
        default:
            // Only reached if Type gains a constant that this switch does not handle.
            throw new IncompatibleClassChangeError();
        }
    }
    
    @Override
    public Cursor getCursor() {
        // Top and bottom differ only in local y, so both use the element rotation unchanged.
        return ResizeHandle.getCursor(getEditable().getRotation());
    }

}
