/*
 * Creates a connection by dragging. The first updateEditable pins and connects the source at the
 * start location, and every call moves and connects the target at the current location. Validation
 * is on only for IValidateable connections, and each update stores validate's result, which commit
 * then uses to decide whether to revert.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IValidateable;

import java.util.Collections;

public class ConnectionCreateOperation extends PointableCreateOperation {

	Connection connection;

	public ConnectionCreateOperation(IEditable editable) {
		super(editable);
		// Throws ClassCastException for an editable that is not a Connection.
		connection = (Connection) editable;
		if (editable instanceof IPointable) {
			// lastIndex is set to the index of the last point; a two-point connection gives 1.
			lastIndex = ((IPointable) editable).getPointsCount() - 1;
		}
		setValidation(connection instanceof IValidateable);
	}

	@Override
	public void updateEditable() {
		// startLocationSet makes sure the source is set and connected only once per operation.
		if (!startLocationSet) {
			connection.setSourcePoint(getStartLocation());
			connection.connectSource(getStartLocation(), Collections.emptySet());
			startLocationSet = true;
		}
		connection.setTargetPoint(getLocation());
		connection.connectTarget(getLocation(), Collections.emptySet());

		if (isValidation()) {
			setValid(((IValidateable) connection).validate(Collections.emptySet()));
		}
	}
}
