/*
 * Places a diamond handle on a rack storage element for each Type: the four edge handles sit at
 * the middle of an edge, pushed outward by the passage or access-zone width, and the SLOT_DEPTH
 * handle sits on the horizontal midline at the first unit's depth. getPosition computes the point
 * in the storage's unrotated local frame, then rotates, translates and scales it into view
 * coordinates. Painting and cursor direction depend on the type, and every type is dragged through
 * RackStorageOperation.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.editable.markup.EditableRackStorage;
import com.miremex.graphicaleditor.handles.AbstractDiamondHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.RackStorageOperation;
import com.miremex.ui.PointGeometry;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Cursor;

public class RackStorageHandle extends AbstractDiamondHandle {
    /**
     * The four edge handles whose offsets are passage or access-zone widths; SLOT_DEPTH is
     * deliberately not in this set.
     */
    public static Set<Type> PASSAGE_HANDLES = EnumSet.of(Type.TOP, Type.BOTTOM, Type.LEFT, Type.RIGHT);

    public static enum Type {
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        SLOT_DEPTH;
    }
    
    private EditableRackStorage storage;
    private Type type;
    
    public RackStorageHandle(EditableRackStorage storage, Type type) {
        this.type = type;
        this.storage = storage;
    }
    
    @Override
    public Point getPosition() {
        // The point starts at the centre of the storage and each case overrides only one
        // coordinate, so every handle stays on a midline; e.g. w=10, h=4, TOP with topPassage 2
        // gives local (5, -2).
        double w = storage.getWidth();
        double h = storage.getHeight();
        double x = w / 2d;
        double y = h / 2d;
        switch (type) {
            case TOP:
                y = -storage.getTopPassage();
                break;
            case BOTTOM:
                y = h + storage.getBottomPassage();
                break;
            case LEFT:
                x = -storage.getAccessZone();
                break;
            case RIGHT:
                x = w + storage.getAccessZone();
                break;
            case SLOT_DEPTH:
                // Measured from the left edge, so a depth of 3 gives local (3, h/2).
                x = storage.getFirstUnitDepth();
                break;
            default:
                break;
        }
        // The inherited position object is overwritten and returned on each call. Rotation comes
        // before translation so it turns about the storage origin, and scaling comes last so model
        // units become view units.
        position.setPreciseLocation(x, y);
        PointGeometry.rotate(position, storage.getRotation());
        position.translate(storage.getX(), storage.getY());
        position.performScale(scale);
        return position;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        // SLOT_DEPTH is drawn as a filled, outlined 6-pixel square centred on the handle, so it
        // looks different from the diamond edge handles.
        if (type == Type.SLOT_DEPTH) {
            int d = 6;
            graphics.fillRectangle(position.x - d / 2, position.y - d / 2, d, d);
            graphics.drawRectangle(position.x - d / 2, position.y - d / 2, d, d);
        } else {
            super.paintFigure(graphics);
        }
    }

    @Override
    public Cursor getCursor() {
        // TOP and BOTTOM use the storage rotation as is; the other types add 90 degrees, so LEFT
        // on a storage rotated 30 gets the cursor for 120.
        return ResizeHandle.getCursor(storage.getRotation() + (this.type == Type.TOP || this.type == Type.BOTTOM ? 0 : 90));
    }

    public Type getType() {
        return type;
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return RackStorageOperation.class;
    }
}
