/*
 * Grows a polyline editable point by point while it is created. The first update places it at the
 * start location and pins point 0 at that origin. Each later update moves the last point to the
 * cursor offset, so start (100,40) and cursor (130,60) give (30,20). Adding appends a point at the
 * current offset, and removing takes off the last one.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IValidateable;

import java.util.Collections;

public class PointableCreateOperation extends CreateOperation {
	protected int lastIndex = 1;
	IPointable pointable;
	
	public PointableCreateOperation(IEditable ed) {
		super(ed);
		pointable = (IPointable) ed;
		lastIndex = pointable.getPoints().size() - 1;
		setValidation(pointable instanceof IValidateable);
	}

	@Override
	public void updateEditable() {
		if (!startLocationSet) {
			((IPositionable) editable).setPosition(getStartLocation().x, getStartLocation().y);
			pointable.setPoint(0.0, 0.0, 0);
			startLocationSet = true;
		}
		pointable.setPoint(getLocation().x - getStartLocation().x, getLocation().y - getStartLocation().y, lastIndex);
		if (isValidation()) {
			setValid(((IValidateable) editable).validate(Collections.emptySet()));
		}
	}
	
	public void addPolylinePoint() {
		((IPointable) editable).addPoint(
				getLocation().x - getStartLocation().x,
				getLocation().y - getStartLocation().y);
		lastIndex = pointable.getPointsCount() - 1;
	}
	
	public void removePolylinePoint() {
		// Removal stops once lastIndex reaches 1, so two points always remain.
		if (lastIndex > 1 ) {
			((IPointable) editable).removePoint(lastIndex);
			
			lastIndex--;
		}
	}
}
