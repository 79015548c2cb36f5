/*
 * Single corner handle for a 3D object, placed at the far corner (x plus width, y plus height) of
 * the object's scaled bounds and turned with the object's rotation about its location. getPosition
 * refills the scaledBounds field on each call, and getHandleSize reads that field, so the handle
 * size follows the bounds from the latest getPosition call.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.presentation3d.EditableObject3D;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.Object3DResizeOperation;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.graphics.Cursor;

public class Object3DResizeHandle extends AbstractHandle {

    private EditableObject3D object3D;

    private PrecisionPoint position = new PrecisionPoint(0, 0);
    PrecisionRectangle scaledBounds = new PrecisionRectangle();

    public Object3DResizeHandle(EditableObject3D object3D) {
        this.object3D = object3D;
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return Object3DResizeOperation.class;
    }

    @Override
    public Cursor getCursor() {
        return MireMexCursors.GE_SIZESE;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    }

    @Override
    public Point getPosition() {
        object3D.getScaledBounds(scaledBounds);
        // The corner is taken in the object's local frame and rotated before the object's location
        // is added; the whole point is then scaled to screen units.
        PrecisionPoint p = new PrecisionPoint(scaledBounds.x + scaledBounds.width, scaledBounds.y + scaledBounds.height);
        PointGeometry.rotate(p, object3D.getRotation());
        position.setPreciseLocation(object3D.getX(), object3D.getY());
        position.translate(p);
        position.performScale(scale);
        return position;
    }

    @Override
    protected int getHandleSize() {
        // The smaller side times scale decides the size: 8 units at scale 2 gives 16, which is at
        // most 20, so the handle is 4; 12 units gives 24 and a handle of 6.
        return getScale() * Math.min(scaledBounds.preciseHeight(), scaledBounds.preciseWidth()) <= 20 ? 4 : 6;
    }
}
