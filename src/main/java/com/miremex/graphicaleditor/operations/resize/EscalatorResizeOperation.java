/*
 * Drags one of an escalator's handles to change a single model dimension. The constructor
 * snapshots the balustrade widths, landing lengths, width and length. Each update measures the
 * pointer's move from the drag start in the escalator's unrotated frame and applies it to the
 * snapshot value for that handle type, so repeated updates don't accumulate. Values are snapped
 * unless ALT is held and rounded otherwise, and Math.abs keeps them non-negative. The landing
 * handles also change the total length, and the internal handle sets the per-escalator width and
 * spreads the rest across the internal balustrades. commit only proceeds when accept agrees.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableEscalator;
import com.miremex.graphicaleditor.handles.resize.EscalatorHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EscalatorResizeOperation extends AbstractHandleOperation {

    protected EditableEscalator editable;
    private PrecisionPoint lastLocation = new PrecisionPoint();
    private String operationName;

    /**
     * Taken at construction, not at setHandle, so every update starts from the model as it was
     * when the operation was created.
     */
    protected double initialRigthBalustradeWidth, initialLeftBalustradeWidth,
            initialUpperNewelLength, initialInternalBalustradeWidth,
            initialLowerNewelLength;
    private double initialWidth, initialLength;

    private PrecisionDimension delta = new PrecisionDimension();
    

    public EscalatorResizeOperation(EditableEscalator editable, String operationName) {
        this.editable = editable;
        this.operationName = operationName;
        EscalatorGroup model = editable.getModel();
        initialLeftBalustradeWidth = model.getLeftBalustradeWidth();
        initialInternalBalustradeWidth = model.getInternalBalustradeWidth();
        initialRigthBalustradeWidth = model.getRightBalustradeWidth();
        initialLowerNewelLength = model.getLowerLandingLength();
        initialUpperNewelLength = model.getUpperLandingLength();

        initialWidth = model.getWidth();
		initialLength = model.getLength();
    }

    public EscalatorResizeOperation(EditableEscalator escalator) {
        this(escalator, "Resize");
    }

    @Override
    public void update() {
        updateEditable();
    }

    protected void updateEditable() {
        updateDelta();
        EscalatorGroup model = editable.getModel();
        double deltaX = delta.preciseWidth();
        double deltaY = delta.preciseHeight();

        EscalatorHandle handle = (EscalatorHandle) getHandle();

        boolean snap = !isModifier(ALT);

        switch (handle.getType()) {
        case LEFT:
        	// The left side grows as the pointer moves toward negative y: an initial width of 10
        	// with deltaY -4 gives 14.
        	double newWidth = Math.abs(initialLeftBalustradeWidth - deltaY);            
            newWidth = snap ? getSnapManager().getSnapped(newWidth) : Utilities.getRounded(newWidth);
            model.setLeftBalustradeWidth(newWidth);
            break;

        case RIGHT:
            // The right side grows with positive y, the mirror of LEFT.
            newWidth = Math.abs(initialRigthBalustradeWidth + deltaY);           
            newWidth = snap ? getSnapManager().getSnapped(newWidth) : Utilities.getRounded(newWidth);
            model.setRightBalustradeWidth(newWidth);
            break;

        case UPPPER:            
            newWidth = Math.abs(initialUpperNewelLength - deltaX);
            newWidth = snap ? getSnapManager().getSnapped(newWidth) : Utilities.getRounded(newWidth);          
            // The length changes by the opposite of the landing change. An upper landing going
            // from 20 to 25 with length 100 gives a length of 95.
            double upperDelta = newWidth - initialUpperNewelLength;
            double newLenth = Math.abs(initialLength - upperDelta);
            model.setUpperLandingLength(newWidth);
            model.setLength(newLenth);
            break;

        case LOWER:
            // The lower landing grows with positive x, the opposite direction to the upper one.
            newWidth = Math.abs(initialLowerNewelLength + deltaX);
            newWidth = snap ? getSnapManager().getSnapped(newWidth) : Utilities.getRounded(newWidth);          
            double lowerDelta = newWidth - initialLowerNewelLength;
            double newLength = Math.abs(initialLength - lowerDelta);
            model.setLowerLandingLength(newWidth);
            model.setLength(newLength);
            break;

        case INTERNAL:
            int backCount = editable.getOrigin().getNumberOfEscalators();
			// Read from the editable on each update, not from the snapshot.
			double initialGeneralWidth = editable.getHeight();
            newWidth = Math.abs(initialWidth + deltaY);
            newWidth = snap ? getSnapManager().getSnapped(newWidth) : Utilities.getRounded(newWidth);
			double newInternalBalWidth = Math.abs(initialGeneralWidth - newWidth * backCount);
            // The remaining width is split between backCount-1 internal balustrades. With a total
            // of 12, 3 escalators and a new width of 3, this gives (12-9)/2 = 1.5.
            newInternalBalWidth /= backCount - 1;
            model.setInternalBalustradeWidth(newInternalBalWidth);
            model.setWidth(newWidth);
            break;
        default:
        	break;
        }
    }

    private void updateDelta() {
        lastLocation.setLocation(getLocation());

        float rotation = editable.getRotation();
        // rotate both locations back by the escalator's rotation
        double scale = handle.getScale();
        // Both points are divided by the handle scale to get model coordinates.
        double[] dLocation = new double[] { lastLocation.preciseX() / scale,
                lastLocation.preciseY() / scale };
        double[] dBase = new double[] { getStartLocation().preciseX() / scale,
                getStartLocation().preciseY() / scale };
        // Both points are rotated back around the escalator's position, so the delta's x and y
        // follow the escalator's own axes.
        Utilities.rotatePoints(dLocation, -rotation, editable.getX(),
                editable.getY());
        Utilities.rotatePoints(dBase, -rotation, editable.getX(),
                editable.getY());
        double y = dLocation[1] - dBase[1];
        double x = dLocation[0] - dBase[0];
        delta.setPreciseSize(x, y);
    }

    /**
     * A hook that gates commit; here it always allows it.
     */
    public boolean accept() {
        return true;
    }

    @Override
    public void commit() {
        if (accept()) {
            super.commit();
        }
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
        // Returns an empty string instead of a size readout.
        return "";
    }

}
