/*
 * Drags a single point of a pointable editable and keeps it in the editable's own coordinates.
 * setHandle must run before update, because it records the point index from the PointHandle and
 * the editable's position. Each update converts the pointer to model units relative to that
 * position, snaps in absolute coordinates, undoes a groupable editable's rotation, rounds, writes
 * the point and revalidates. commit runs the base commit, then finalize with the committing flag
 * set; finalize drops the point if it landed on a neighbour and normalizes the editable. rollback
 * replays update at the start handle location.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PointMoveOperation extends AbstractHandleOperation {

    protected int index;
    protected IEditable editable;
    /**
     * Editable position at setHandle and after each update; stored point coordinates are relative
     * to it.
     */
    protected double initialX;
    protected double initialY;
    /**
     * Last computed point, reused on each update; finalize compares the neighbouring points
     * against it.
     */
    private PrecisionPoint movedPoint = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
    /** True only while commit runs finalize, so a collector call does nothing. */
    protected boolean committing;

    public PointMoveOperation(IEditable editable) {
        this.editable = editable;
        // Validation is enabled only when the editable is IValidateable, which guards the casts in
        // applyMove.
        setValidation(editable instanceof IValidateable);
    }

    @Override
    public void setHandle(AbstractHandle handle) {
        super.setHandle(handle);
        // The handle must be a PointHandle and the editable an IPositionable, or these casts
        // throw.
        index = ((PointHandle) handle).getPointIndex();
        initialX = ((IPositionable) editable).getX();
        initialY = ((IPositionable) editable).getY();
    }

    @Override
    public String getOperationString() {
        return new StringBuilder(String.valueOf(GraphicalEditorMessages.movePointLabel)).append(" ").append(editable.getModel().getName()).toString();
    }

    @Override
    public void update() {
        applyMove();
    }

    private void applyMove() {
        movedPoint.setPreciseX(getLocation().preciseX() / getHandle().getScale() - initialX);
        movedPoint.setPreciseY(getLocation().preciseY() / getHandle().getScale() - initialY);
        // The offset stays zero for editables that are not AbstractGraphicalEditable, so for them
        // the snap runs on relative coordinates.
        PrecisionDimension offset = new PrecisionDimension(0, 0);

        if (editable instanceof AbstractGraphicalEditable) {
            AbstractGraphicalEditable absPre = (AbstractGraphicalEditable) editable;
            offset.setPreciseSize(absPre.getX(), absPre.getY());
        }

        // Snapping shifts the point to absolute coordinates and back. For example, with the
        // editable at (100, 50) and a grid of 10, the relative point (7, 3) becomes (107, 53),
        // snaps to (110, 50), and is stored as (10, 0).
        if (!isModifier(ALT) && doSnap()) {
            movedPoint.translate(offset);
            getSnapManager().snap(movedPoint);
            movedPoint.translate(offset.getNegated());
        }
        if (editable instanceof AbstractGroupableEditable) {
            // Rotating by the negative rotation puts the point in the editable's unrotated frame,
            // where its points are kept.
            PointGeometry.rotate(movedPoint, -((AbstractGroupableEditable)editable).getRotation());
        }

        Utilities.round(movedPoint);
        // apply move on screen
        ((IPointable) editable).setPoint(movedPoint, index);

        if (isValidation()) {
            setValid(((IValidateable)editable).validate(Collections.emptySet()));
        }

        // Refreshed because setPoint may move the editable, and the next update subtracts this
        // position.
        initialX = ((IPositionable) editable).getX();
        initialY = ((IPositionable) editable).getY();
    }

    protected boolean doSnap() {
        // A press without movement leaves the location at the start, so the point is not snapped
        // away from where it was.
        return !getLocation().equals(getStartLocation());
    }

    @Override
    public void commit() {
        super.commit();
        committing = true;
        // try/finally clears the flag even if finalize throws, so later calls stay no-ops.
        try {
            finalize();
        } finally {
            committing = false;
        }
    }

    @Override
    public void rollback() {
        setLocation(getStartHandleLocation());
        update();
    }

    @Override
    protected void finalize() {
        // Returns at once unless commit set the flag.
        if (!committing) {
            return;
        }
        IPointable pointable = (IPointable) editable;
        // Points are removed only while more than two exist, so a two-point shape keeps both.
        if (pointable.getPointsCount() > 2) {
            // Neighbours are compared with the rounded relative point last written by applyMove.
            if (index < pointable.getPointsCount() - 1 && pointable.getPoint(index + 1).equals(movedPoint)) {
                pointable.removePoint(index);
            }
            if (index > 0 && pointable.getPoint(index - 1).equals(movedPoint)) {
                pointable.removePoint(index);
            }
        }

        if (editable instanceof INormalizable) {
            ((INormalizable) editable).normalize(null);
        }
    }

    @Override
    public String getStatusMessage() {
        return GraphicalEditorMessages.movePointStatus;
    }

    @Override
    public String getCoordinatesMessage() {
        // Reads back the stored point, so the readout shows the rounded and unrotated value.
        Point p = ((IPointable) editable).getPoint(index);
        return String.format(GraphicalEditorMessages.pointCoordinatesFormat, p.preciseX(), p.preciseY());
    }

}
