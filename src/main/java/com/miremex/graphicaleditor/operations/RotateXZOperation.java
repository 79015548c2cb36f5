/*
 * Turns an editable about its Z and X axes from a handle drag. Each update measures the cursor
 * against the editable's position scaled to screen. The Z angle comes from the angle swept around
 * that position since the drag started. The X angle comes from the cursor's distance to that
 * position. Both angles are computed from the values captured in the constructor, so repeated
 * updates during one drag do not accumulate.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IRotatableXZ;
import com.miremex.ui.GraphicalEditorMessages;

public class RotateXZOperation extends AbstractHandleOperation {

    protected IEditable editable;
    private String operationString;
    protected float initialRotationX;
    protected float initialRotationZ;
    private int maxRadius = 50;


    public RotateXZOperation(IEditable editable) {
        this(editable, GraphicalEditorMessages.rotateOperation + " " + editable.getModel().getName());
    }

    public RotateXZOperation(IEditable editable, String operationString) {
        super();
        this.editable = editable;
        this.operationString = operationString;

        // Both casts require the editable to implement IRotatableXZ. The starting angles are read
        // once and serve as the base for the relative Z turn and as the sign of the X angle.
        initialRotationX = ((IRotatableXZ) editable).getRotationX();
        initialRotationZ = ((IRotatableXZ) editable).getRotationZ();
    }

    @Override
    public void update() {
        applyRotation();
    }

    private void applyRotation() {
        int editableX = Utilities.getScaled(((IPositionable) editable).getX(), getHandle().getScale());
        int editableY = Utilities.getScaled(((IPositionable) editable).getY(), getHandle().getScale());

        float newZRotationAngle;
        float newXRotationAngle;


            // The swept angle is the difference of the two atan2 directions. For example, a start
            // at (+10, 0) from the centre gives 0° and a cursor at (0, +10) gives 90°, so the
            // sweep is 90°.
            float beginRotation = (float) Math.toDegrees(Math.atan2(getStartLocation().y - editableY, getStartLocation().x - editableX));
            float curRotation = (float) Math.toDegrees(Math.atan2(getLocation().y - editableY, getLocation().x - editableX));

            // Below 87° of X tilt, Z is turned relative to its starting value. Otherwise Z is set
            // absolutely from the cursor direction plus 90°.
            if (Math.abs(initialRotationX) < 87.0f){
                if (isModifier(SHIFT)) {
                    // SHIFT rounds the sweep to the nearest multiple of 90. A 130° sweep gives
                    // round(1.44) = 1, so Z becomes the initial angle plus 90.
                    newZRotationAngle = initialRotationZ + 90 * Math.round((curRotation - beginRotation) / 90);
                } else if (isModifier(ALT)) {
                    // ALT applies the raw sweep with no snapping.
                    newZRotationAngle = initialRotationZ + curRotation - beginRotation;
                } else {

                    // The cursor's screen distance from the centre is passed to the snap manager
                    // together with the angle.
                    int radius = (int) Math.hypot(getLocation().x - editableX, getLocation().y - editableY);
                    newZRotationAngle = getSnapManager().getSnappedAngle(initialRotationZ + (curRotation - beginRotation), radius);
                }
            } else {
                if (isModifier(SHIFT)) {
                    newZRotationAngle = 90 * Math.round(curRotation / 90) + 90;
                } else if (isModifier(ALT)) {
                    newZRotationAngle = curRotation + 90;
                } else {

                    int radius = (int) Math.hypot(getLocation().x - editableX, getLocation().y - editableY);
                    newZRotationAngle = getSnapManager().getSnappedAngle(curRotation + 90.f, radius);
                }
            }

            newZRotationAngle = Utilities.getRoundedAngle(newZRotationAngle);
            ((IRotatableXZ) editable).setRotationZ(newZRotationAngle);


            // The X tilt follows acos(distance / maxRadius), with the ratio capped at 1. A
            // distance of 25 gives acos(0.5) = 60°, a distance of 50 or more gives 0°, and the
            // centre itself gives 90°.
            double radius = Math.hypot(getLocation().x - editableX, getLocation().y - editableY);
            double r = radius / maxRadius;
            r = Math.min(1, r);
            newXRotationAngle = (float) Math.toDegrees(Math.acos(r));

            if (!isModifier(ALT)) {
                // Unless ALT is held, the tilt is snapped with a fixed 100 passed as the radius
                // argument.
                newXRotationAngle = getSnapManager().getSnappedAngle(newXRotationAngle, 100);
            }

            // The tilt takes the sign of the starting X rotation, so a negatively tilted object
            // stays on its side.
            newXRotationAngle = Utilities.getRoundedAngle((initialRotationX < 0 ? -1 : 1) * newXRotationAngle);
            ((IRotatableXZ) editable).setRotationX(newXRotationAngle);


    }

    @Override
    public String getOperationString() {
        return operationString;
    }

    @Override
    public String getStatusMessage() {
        return GraphicalEditorMessages.handleDragStatus;
    }

    @Override
    public String getCoordinatesMessage() {
        IRotatableXZ rot = (IRotatableXZ) editable;
        return String.format("AngleX=%4.1f°, AngleZ=%4.1f°", rot.getRotationX(), rot.getRotationZ());
    }

}
