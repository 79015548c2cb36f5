/*
 * Places a handle on the rim of a circle with a blocked zone, at the zone's start angle or, for
 * type 2, its end angle, and hands drags to BlockedZoneOperation.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.editable.markup.IEditableWithBlockedZone;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.BlockedZoneOperation;
import com.miremex.objectmodel.elements.graphical.markup.material.IMarkupWithBlockedZone;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.geometry.Point;

public class BlockedZoneHandle extends AbstractArcAngleHandle {
    
    private IEditableWithBlockedZone editable;    
    
    public BlockedZoneHandle(IEditableWithBlockedZone editable, int type) {
        this.editable = editable;
        this.type = type;
    }
    
    @Override
    public Point getPosition() {
        IMarkupWithBlockedZone mdl = editable.getModel();
        double angle = mdl.getBlockedZoneStartAngle() + editable.getRotation();
        if (type == 2) {
            angle += mdl.getBlockedZoneAngle();
        }
        // Rotating (radius, 0) before translating turns the point about the editable's centre;
        // scaling comes last so the centre moves with the zoom. The shared position object is
        // overwritten on each call.
        position.setPreciseLocation(editable.getRadius(), 0);
        PointGeometry.rotate(position, (float)angle);
        position.translate(editable.getX(), editable.getY());
        position.performScale(scale);
        return position;
    }
    
    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return BlockedZoneOperation.class;
    }
}
