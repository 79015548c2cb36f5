/*
 * Resizes a controlled conveyor node by dragging, deriving its radius from the pointer's distance
 * to the node's location. The constructor takes the first conveyor end built from the node's
 * origin. setHandle records the starting radius and the base point, and rollback restores that
 * radius. Each update computes the new radius, scales it by the conveyor's connection offset, and
 * then runs the base update.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.material.AbstractEditableControlledNode;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.ConveyorEnd;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class ConveyorNodeResizeOperation extends AbstractHandleOperation {

    private AbstractEditableControlledNode<? extends AbstractControlledConveyorNode> node;
    protected double initialSize;
    /**
     * Node location recorded at setHandle; the pointer distance is measured from it.
     */
    protected PrecisionPoint basePoint = new PrecisionPoint();
    protected PrecisionPoint point = new PrecisionPoint();
    private PrecisionPoint centerPoint = new PrecisionPoint();
    private String operationName;
    private ConveyorEnd conveyorEnd;
    /** Connection offset of the conveyor at the node */
    private double connectionOffset;

    public ConveyorNodeResizeOperation(AbstractEditableControlledNode<? extends AbstractControlledConveyorNode> node) {
        this.node = node;
        this.operationName = new StringBuilder(String.valueOf(GraphicalEditorMessages.resizeLabel)).append(" ").append(node.getModel().getName()).toString();
        setValidation(node instanceof IValidateable);
        PointGeometry.copyLocation(node.getModel(), centerPoint);
        List ends = new ArrayList<>();
        MaterialUtilities.createConveyorEnds(node.getOrigin(), ends);
        // The first end is used, so the origin must yield at least one conveyor end, or get(0)
        // throws.
        conveyorEnd = (ConveyorEnd) ends.get(0);
    }

    @Override
    public void setHandle(AbstractHandle handle) {
        super.setHandle(handle);
        if (node != null) {
            initialSize = node.getRadius();
            PointGeometry.copyLocation(node.getModel(), basePoint);
        }
    }

    @Override
    public void update() {
        updateEditable();
        super.update();
    }

    protected void updateEditable() {
        point.setLocation(getLocation());
        // Converts the pointer from screen to model units.
        point.performScale(1.0 / handle.getScale());
        double radius = point.getDistance(basePoint);

        if (!isModifier(ALT)) {
            // The distance is snapped unless ALT is held.
            radius = getSnapManager().getSnapped(radius);
        }

        // Recomputed on every update from the current conveyor and origin.
        connectionOffset = MaterialUtilities.getConnectionOffset((Conveyor)conveyorEnd.getElement(), node.getOrigin());

        double radiusRatio = connectionOffset / node.getOrigin().getRadius();
        // The distance is divided by the offset-to-radius ratio and kept at 1 or more. With an
        // offset of 30 and an origin radius of 20 the ratio is 1.5, so a 60-unit drag gives radius
        // 40.
        radius = Math.max(radius / radiusRatio, 1);
        node.setRadius(radius);
    }

    @Override
    public void rollback() {
        node.setRadius(initialSize);
    }

    @Override
    public String getOperationString() {
        return operationName;
    }

    @Override
    public String getStatusMessage() {
        return GraphicalEditorMessages.resizeStatus;
    }

    @Override
    public String getCoordinatesMessage() {
        // The radius fills both slots of the size format.
        return String.format(GraphicalEditorMessages.sizeFormat, node.getRadius(), node.getRadius());
    }

}
