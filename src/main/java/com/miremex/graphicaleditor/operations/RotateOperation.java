/*
 * Rotates one editable about its position by the angle the pointer sweeps around that position
 * since the drag began, added to the rotation it had at construction. The centre is multiplied by
 * the handle scale to match the pointer coordinates, which here are used without scaling. SHIFT
 * locks the turn to multiples of 90 degrees and ALT leaves it free. Otherwise the snap manager
 * adjusts the angle using the pointer's distance from the centre. The result is rounded, applied,
 * and for validateable editables checked with the editable's origin excluded.
 */
package com.miremex.graphicaleditor.operations;

import static java.lang.Math.atan2;
import static java.lang.Math.hypot;
import static java.lang.Math.toDegrees;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.HashSet;

public class RotateOperation extends AbstractHandleOperation {
	
	protected IEditable editable;
	protected float initialRotation;
	private String operationLabel;

	private HashSet<AbstractModelElement> exclusions;
	
	public RotateOperation(IEditable ed) {
		this(ed, new StringBuilder(String.valueOf(GraphicalEditorMessages.rotateOperationName)).append(" ").append(ed.getModel().getName()).toString()); //$NON-NLS-1$
	}
	
	public RotateOperation(IEditable ed, String operationLabel) {
		editable = ed;
		this.operationLabel = operationLabel;
		initialRotation = ((IRotatable) ed).getRotation();
		if (ed instanceof IValidateable) {
			setValidation(true);
			exclusions = new HashSet<AbstractModelElement>(1, 1.0F);
			exclusions.add(((IValidateable) ed).getOrigin());
		}		
	}
	
	@Override
	public void update() {
		rotateToCursor();
	}

	private void rotateToCursor() {
		final double centerX = ((IPositionable) editable).getX() * getHandle().getScale();
		final double centerY = ((IPositionable) editable).getY() * getHandle().getScale();
		final float startAngle = (float) toDegrees(atan2(getStartLocation().preciseY() - centerY,
				getStartLocation().preciseX() - centerX));
		final float currentAngle = (float) toDegrees(atan2(getLocation().preciseY() - centerY,
				getLocation().preciseX() - centerX));
		float angle = 0;
		if (isModifier(SHIFT)) {
			// The turn is rounded to whole quarter turns: from 10° to 60° is 50°, 50/90 rounds to
			// 1, so 90° is added.
			angle = initialRotation + 90 * Math.round((currentAngle - startAngle) / 90);
		} else if (isModifier(ALT)) {
			angle = initialRotation + currentAngle - startAngle;
		} else {
			float initialAngle = initialRotation + currentAngle - startAngle;
			final double radius = hypot(getLocation().preciseX() - centerX, getLocation().preciseY() - centerY);
			// The radius is the pointer's distance from the centre in the same scaled units.
			angle = getSnapManager().getSnappedAngle(initialAngle, radius);
		}

		angle = Utilities.getRoundedAngle(angle);
		((IRotatable) editable).setRotation(angle);
		if (isValidation()) {
			setValid(((IValidateable) editable).validate(exclusions));
		}
	}

	@Override
	public String getOperationString() {
		return operationLabel;
	}
	
	@Override
	public String getStatusMessage() {
		return GraphicalEditorMessages.rotateStatusMessage;
	}
	
	@Override
	public String getCoordinatesMessage() {
		IRotatable r = (IRotatable) editable;
		return String.format(GraphicalEditorMessages.rotationCoordinatesFormat, r.getRotation());
	}
}
