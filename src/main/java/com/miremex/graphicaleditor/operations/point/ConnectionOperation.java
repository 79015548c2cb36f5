/*
 * Drags one end of a connection. setHandle reads the handle type: 0 selects the source end and any
 * other value the target end. setHandle must therefore run before update or the status calls. Each
 * update maps the cursor back to model coordinates, optionally snaps it, rounds it, sets the
 * chosen end and reconnects it, and then revalidates when the connection supports validation.
 * commit also normalizes normalizable connections.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class ConnectionOperation extends AbstractHandleOperation {

    protected Connection connection;
    protected int type;
    private PrecisionPoint scaledPoint = new PrecisionPoint();

    public ConnectionOperation(IEditable connection) {
        super();
        this.connection = (Connection) connection;
        // Validation is switched on only for IValidateable connections, which is what allows
        // applyPoint to cast without a check.
        setValidation(connection instanceof IValidateable);
    }

    @Override
    public void setHandle(AbstractHandle handle) {
        super.setHandle(handle);
        // The handle passed in must be a ConnectionHandle.
        type = ((ConnectionHandle) handle).getType();
    }

    public String getOperationString() {
        return GraphicalEditorMessages.connectionOperation + " " + ((AbstractGraphicalEditable) connection).getModel().getName();
    }

    @Override
    public void update() {
        applyPoint();
    }

    @Override
    public void rollback() {
        // Rollback puts the cursor back at the handle's start position and reruns the normal
        // update path, so the end is reconnected there.
        setLocation(getStartHandleLocation());
        update();
    }

    private void applyPoint() {
        // Obtain current move point location
        scaledPoint.setLocation(getLocation());
        // Scale point back to model coordinates
        scaledPoint.performScale(1.0 / getHandle().getScale());
        // Snap unless ALT is held or snapping is disabled
        PrecisionPoint snappedPoint = new PrecisionPoint(scaledPoint);
        if (!isModifier(ALT) && doSnap()) {
            getSnapManager().snap(snappedPoint);
        }

        Utilities.round(snappedPoint);

        // type 0 is the source end, otherwise the target end
        if (type == 0) {
            connection.setSourcePoint(snappedPoint);
            connection.connectSource(snappedPoint, Collections.emptySet());
        } else {
            connection.setTargetPoint(snappedPoint);
            connection.connectTarget(snappedPoint, Collections.emptySet());
        }

        if (isValidation()) {
            setValid(((IValidateable) connection).validate(Collections.emptySet()));
        }
    }

    protected boolean doSnap() {
        // While the cursor has not moved from the start location, no snapping happens, so a click
        // without a drag does not shift the end onto a snap point.
        return !getLocation().equals(getStartLocation());
    }

    @Override
    public void commit() {
        super.commit();
        // The end is normalized only after the inherited commit has run.
        if (connection instanceof INormalizable) {
            ((INormalizable) connection).normalize(null);
        }
    }

    public String getStatusMessage() {
        return type == 0 ? GraphicalEditorMessages.sourceConnectionStatus : GraphicalEditorMessages.targetConnectionStatus;
    }
	@Override
	public String getCoordinatesMessage() {
		IPointable tempConn = (IPointable) connection;
        // The dragged end is point 0 for the source end and the last point for the target end.
        Point p = tempConn.getPoint(type == 0 ? 0 : tempConn.getPointsCount() - 1);
        return String.format(GraphicalEditorMessages.coordinatesFormat, p.preciseX(), p.preciseY()); 
	}
}
