/*
 * Resize handle for a controlled conveyor node, placed where a connected conveyor meets the node
 * or, when there is no conveyor, on the node's circle toward the lower right. The constructor
 * builds the list of conveyor ends once from the node's origin and keeps the first end and its
 * reversed direction. getPosition then starts from the node's current location and moves along
 * that direction by the conveyor's connection offset, rescaled by the editable radius over the
 * origin radius, so the handle tracks the radius being edited.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.markup.material.AbstractEditableControlledNode;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.ConveyorNodeResizeOperation;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.ConveyorEnd;
import com.miremex.ui.PointGeometry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.Cursor;

public class ConveyorNodeHandle extends AbstractHandle {

    private AbstractEditableControlledNode<?> node;

    private PrecisionPoint position = new PrecisionPoint();

    private PrecisionPoint modelPoint = new PrecisionPoint();

    /**
     * Filled only in the constructor; getPosition reads just the first entry, through conveyorEnd.
     */
    List<ConveyorEnd> conveyorEnds = new ArrayList<>();

    private Vector direction;

    private ConveyorEnd conveyorEnd;

    public ConveyorNodeHandle(AbstractEditableControlledNode<?> node) {
        super();
        this.node = node;
        PointGeometry.copyLocation(node.getModel(), modelPoint);
        MaterialUtilities.createConveyorEnds((AbstractConveyorNode<?>) node.getOrigin(), conveyorEnds);
        // With no conveyor ends, conveyorEnd and direction stay null, and getPosition takes the
        // diagonal branch, which never reads them.
        if (conveyorEnds.size() > 0) {
            conveyorEnd = conveyorEnds.get(0);
            direction = conveyorEnd.getDirection().getMultiplied(-1.0);
        }
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return ConveyorNodeResizeOperation.class;
    }

    @Override
    public Cursor getCursor() {
        return MireMexCursors.GE_SIZEE;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    }

    @Override
    public Point getPosition() {
        if (conveyorEnds.size() > 0) {
            PointGeometry.copyLocation(node.getModel(), position);
            double connectionOffset = MaterialUtilities.getConnectionOffset((Conveyor) conveyorEnd.getElement(),
                (AbstractConveyorNode<?>) node.getOrigin());
            // The origin's offset is scaled by the ratio of the edited radius to the original one;
            // offset 5 with edited radius 6 and origin radius 3 becomes 10.
            connectionOffset *= node.getRadius() / ((AbstractControlledConveyorNode<?>) node.getOrigin()).getRadius();
            PointGeometry.moveAlong(position, direction, connectionOffset);
            position.scale(scale);
        } else {
            // 1/√2 ≈ 0.707 puts the point on the circle at 45 degrees: radius 10 adds about 7.07
            // to both x and y before scaling.
            double coeff = 1.0 / Math.sqrt(2.0);
            position.setPreciseX((node.getX() + coeff * node.getRadius()) * scale);
            position.setPreciseY((node.getY() + coeff * node.getRadius()) * scale);
        }
        return position;
    }

}
