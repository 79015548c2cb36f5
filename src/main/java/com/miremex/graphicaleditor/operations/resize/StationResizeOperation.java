/*
 * Resizes a station by dragging one of its ends along the parent segment. setHandle records the
 * handle type and the station's starting length and offset. Each update scales the pointer from
 * view to model units, maps it to an offset on the segment and snaps it unless ALT is held. It
 * then writes the new length, plus the offset for the end handle. When validation is on, the
 * station is checked against its origin after each change.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.resize.StationHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.Messages;
import com.miremex.ui.PathPositions;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class StationResizeOperation extends AbstractHandleOperation {
	
	protected StationHandle.Type type;
	private EditableStation station;
	protected Point base = new Point(0,0);
	protected Dimension initialSize;
	protected Point initialPosition;
	protected double initialOffset;
	protected double initialLength;
	protected double initialWidth;
	protected double[] initialCenter;
	protected PrecisionPoint basePoint = new PrecisionPoint();
	protected PrecisionPoint location = new PrecisionPoint();
	private String operationString;
	
	/**
	 * Holds only the station's origin, added in the constructor; this is the set passed to
	 * validate on each update.
	 */
	private Set<AbstractModelElement> validationElements = new HashSet<AbstractModelElement>(1);

	public StationResizeOperation(IEditable editable) {
		this(editable, "" + Messages.resizeOperationName + " " + editable.getModel().getName());
	}
	
	public StationResizeOperation(IEditable editable, String operationString) {
		this.station = (EditableStation) editable;
		this.operationString = operationString;
		setValidation(editable instanceof IValidateable);
		validationElements.add(station.getOrigin());
	}

	@Override
	public void setHandle(AbstractHandle handle) {
		super.setHandle(handle);
		this.type = ((StationHandle) handle).getType();
		if (station != null) {
			basePoint.setLocation(getStartLocation());
			// Dividing by the handle scale turns the view-space start point into model units, the
			// same conversion updateEditable applies to the live pointer.
			basePoint.performScale(1./handle.getScale());
			initialLength = station.getLength();
			initialOffset = station.getOffset();
		}
	}

	@Override
	public void update() {
		updateEditable();
		super.update();
	}
	
	protected void updateEditable() {
		location.setLocation(getLocation());
		location.performScale(1./handle.getScale());
		double offset = applySnap(PathPositions.getOffsetOfPoint((ISegmentModel) station.getModel().getParent(), location));
		// Example: initial offset 10, initial length 50 and a pointer snapped to offset 30 give
		// length 20 and remainingLength 30. The begin handle then sets length 30, while the end
		// handle sets offset 30 and length 20.
		double length = offset - initialOffset;
		double remainingLength = initialLength - length; 
		if (type == StationHandle.Type.begin) {
			station.setLength(remainingLength);
		} else if (type == StationHandle.Type.end) {
			station.getModel().setOffset(offset);
			station.setLength(length);
		}
		if (isValidation() && station instanceof IValidateable) {
			setValid(station.validate(validationElements));
		}
	}
	
	private double applySnap(double value) {
		// Holding ALT skips snapping and keeps the raw path offset.
		if (!isModifier(ALT)) {
			value = getSnapManager().getSnapped(value);
		}
		return value;
	}
	
	@Override
	public void rollback() {
		station.getModel().setOffset(initialOffset + initialLength);
		station.setLength(initialLength);
	}
	
	@Override
	public String getOperationString() {
		return operationString;
	}

	@Override
	public String getStatusMessage() {
		return Messages.resizeStatusMessage;
	}
	
	@Override
	public String getCoordinatesMessage() {
		return String.format("Offset: %.1f, Length: %.1f", station.getOffset(), station.getLength());
	}
	
}
