/*
 * Handles for an overhead crane's bridge: a square at the trolley point and diamond handles on the
 * bridge's two sides. An instance is built either from the crane, wrapping the first bridge of its
 * origin, or from a bridge, wrapping that bridge origin's parent as the crane. Either way it holds
 * a crane for size, bridge width, rotation and location, and a bridge for bridge and trolley
 * locations. getPosition works in the crane's local frame, rotates, translates, then scales. The
 * BRIDGE_MIDDLE square has its own painting and a plain bounds hit test, while the side handles
 * use the diamond drawing and hit test of AbstractDiamondHandle.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.handles.AbstractDiamondHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.OverheadCraneOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class OverheadCraneHandle extends AbstractDiamondHandle {
    public enum Type {
        BRIDGE_MIDDLE, BRIDGE_LEFT, BRIDGE_RIGHT,
    }
    private Type type;
    private EditableOverheadCrane crane;
    private EditableSingleBridge bridge;

    public OverheadCraneHandle(EditableOverheadCrane crane, Type type) {
        this.type = type;
        this.crane = crane;
        // Only the first bridge is used; an empty bridge list throws IndexOutOfBoundsException
        // here.
        this.bridge = new EditableSingleBridge(((OverheadCraneBridge) crane.getOrigin().getBridges().get(0)));
    }

    public OverheadCraneHandle(EditableSingleBridge bridge, Type type) {
        this.type = type;
        this.bridge = bridge;
        AbstractModelElement parent = bridge.getOrigin().getParent();
        // The bridge's parent is cast to OverheadCrane, so a parent of any other type fails with
        // ClassCastException.
        this.crane = new EditableOverheadCrane((OverheadCrane) parent);
    }

    @Override
    public Point getPosition() {
        double width = crane.getWidth();
        double height = crane.getHeight();
        double bridgeLocation = bridge.getBridgeLocation();
        double trolleyLocation = bridge.getTrolleyLocation();
        double bridgeWidth = crane.getBridgeWidth();

        // Side handles keep y at half the crane height; with bridge location 30 and bridge width
        // 8, the left handle is at x 26 and the right at x 34.
        double x = width / 2;
        double y = height / 2;
        switch (type) {
            case BRIDGE_MIDDLE:
                x = bridgeLocation;
                y = trolleyLocation;
                break;
            case BRIDGE_LEFT:
                x = bridgeLocation - bridgeWidth / 2;
                break;
            case BRIDGE_RIGHT:
                x = bridgeLocation + bridgeWidth / 2;
                break;
        }
        position.setPreciseLocation(x, y);
        // Rotation is about the local origin, before translating to the crane location, so the
        // handles turn with the crane.
        PointGeometry.rotate(position, crane.getRotation());
        position.translate(crane.getX(), crane.getY());
        position.performScale(scale);

        return position;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        if (type == Type.BRIDGE_MIDDLE) {
            graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
            graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        } else {
            super.paintFigure(graphics);
        }
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return OverheadCraneOperation.class;
    }

    public Type getType() {
        return type;
    }

    @Override
    public Rectangle getBounds() {
        return super.getBounds();
    }

    @Override
    public boolean containsPoint(int x, int y, int tolerance) {
        // The middle square is hit only inside its exact bounds; the tolerance is ignored for it.
        if (type == Type.BRIDGE_MIDDLE)
            return bounds.contains(x, y);
        else
            return super.containsPoint(x, y, tolerance);
    }

    @Override
    public Cursor getCursor() {
        switch (type) {
            case BRIDGE_MIDDLE:
                return MireMexCursors.GE_MOVE;
            case BRIDGE_LEFT:
            case BRIDGE_RIGHT:
                // Side handles start from 90 degrees, add the crane rotation only when the crane
                // is IRotatable, and wrap once into -180 to 180. Rotation 30 gives 120 and the
                // south-east cursor; rotation 120 gives 210, wrapped to -150, and the south-west
                // cursor.
                final float defaultAngle = 90F;
                float correctedAngle = defaultAngle;
                if (crane instanceof IRotatable) {
                    correctedAngle += crane.getRotation();
                    if (correctedAngle > 180F)
                        correctedAngle -= 360F;
                    if (correctedAngle < -180F)
                        correctedAngle += 360F;
                }
                // The angle is sorted into eight 45 degree sectors centered on multiples of 45,
                // with both ends of the range falling to the south cursor.
                if (correctedAngle < -157.5)
                    return MireMexCursors.GE_SIZES;
                else if (correctedAngle < -112.5)
                    return MireMexCursors.GE_SIZESW;
                else if (correctedAngle < -67.5)
                    return MireMexCursors.GE_SIZEW;
                else if (correctedAngle < -22.5)
                    return MireMexCursors.GE_SIZENW;
                else if (correctedAngle < 22.5)
                    return MireMexCursors.GE_SIZEN;
                else if (correctedAngle < 67.5)
                    return MireMexCursors.GE_SIZENE;
                else if (correctedAngle < 112.5)
                    return MireMexCursors.GE_SIZEE;
                else if (correctedAngle < 157.5)
                    return MireMexCursors.GE_SIZESE;
                else return MireMexCursors.GE_SIZES;
            // All three Type values return in the cases above.
            default:
                return super.getCursor();
        }
    }

    @Override
    protected int getHandleSize() {
        // Every type sizes from half the bridge width; bridge width 20 gives 10, so scale 1 yields
        // 4 and scale 2 yields 20, above 15, giving 6.
        double size = 0.0;
        switch (type) {
            case BRIDGE_MIDDLE:
            case BRIDGE_LEFT:
            case BRIDGE_RIGHT:
                size = crane.getBridgeWidth() / 2;
                break;
        }
        return getScale() * size <= 15 ? 4 : 6;
    }
}
