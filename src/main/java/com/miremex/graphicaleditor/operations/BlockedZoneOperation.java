/*
 * Turns one end of a blocked zone while the mouse drags it. The constructor records the start
 * angle and the zone angle, and every modifier and the rollback work from those two values. update
 * converts the mouse position into an angle around the element's position, relative to its
 * rotation. It may snap that angle, chooses new start and zone values by handle end and modifier,
 * and writes them to the model by property name.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.IEditableWithBlockedZone;
import com.miremex.graphicaleditor.handles.AbstractArcAngleHandle;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.IMarkupWithBlockedZone;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.PointGeometry;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/**
 * Drags an end of the blocked zone of an element turning about its position (BlockedZoneHandle):
 * handle type 2 moves the end of the zone, others its start, the other end staying put. Ctrl keeps
 * the zone's angle (the whole zone turns), Shift changes it symmetrically about its middle, Alt
 * turns snapping off. The angles are set by property name ("CRANE_BLOCKED_ZONE_START_ANGLE",
 * "CRANE_BLOCKED_ZONE_ANGLE").
 */
public class BlockedZoneOperation extends AbstractHandleOperation {

	private static final String START_ANGLE = "CRANE_BLOCKED_ZONE_START_ANGLE";
	private static final String ANGLE = "CRANE_BLOCKED_ZONE_ANGLE";

	private final IEditableWithBlockedZone editable;
	private final double initialStart;
	private final double initialAngle;

	public BlockedZoneOperation(IEditable editable) {
		// The cast requires the editable to implement IEditableWithBlockedZone.
		this.editable = (IEditableWithBlockedZone) editable;
		IMarkupWithBlockedZone model = this.editable.getModel();
		// Captured once, so each update works from the angles the drag started with and not from
		// the ones the last update wrote.
		initialStart = model.getBlockedZoneStartAngle();
		initialAngle = model.getBlockedZoneAngle();
		// The undo label reuses the resize message, followed by the element's name.
		operationString = GraphicalEditorMessages.resizeOperationName + " " + ((AbstractModelElement) model).getName();
		// Validation is turned on only when the editable can validate itself.
		setValidation(editable instanceof IValidateable);
	}

	@Override
	public void update() {
		// The screen location is divided by the zoom and made relative to the element's position,
		// which gives a vector from the pivot to the mouse.
		PrecisionPoint location = new PrecisionPoint(getLocation());
		location.performScale(1 / getHandle().getScale());
		location.translate(-editable.getX(), -editable.getY());
		Vector direction = new Vector(location);
		// The angle of that vector, less the element's rotation, gives an angle in the element's
		// own frame.
		double angle = PointGeometry.normalizeAngle(
				PointGeometry.getAngle(PointGeometry.BASE_DIRECTION, direction) - editable.getRotation());
		if (!isModifier(ALT)) {
			// Snapping also gets the vector's length, i.e. how far from the pivot the mouse is;
			// Alt skips snapping.
			angle = getSnapManager().getSnappedAngle((float) angle, direction.getLength());
		}
		double start;
		double zone;
		if (((AbstractArcAngleHandle) getHandle()).getType() == 2) {
			start = initialStart;
			// Moving the end keeps the start: the zone is the angle from the start to the mouse.
			// Example: start 30, zone 90, mouse at 150 gives zone 120.
			zone = PointGeometry.normalizeAngle(angle - initialStart);
			if (isModifier(CTRL)) {
				zone = initialAngle;
				// Ctrl keeps the zone's size and turns the whole zone: in the example, zone 90 and
				// start 150 - 90 = 60.
				start = angle - zone;
			} else if (isModifier(SHIFT)) {
				double delta = initialAngle - zone;
				start = initialStart + delta;
				// Shift moves the start the opposite way by the same amount, so the middle stays
				// put: delta = 90 - 120 = -30, start 0, zone 150, and the middle stays at 75.
				zone = initialAngle - 2 * delta;
			}
		} else {
			start = angle;
			// Moving the start keeps the end, which is start plus zone. Example: start 30, zone 90
			// (end 120), mouse at 10 gives start 10 and zone 110.
			zone = PointGeometry.normalizeAngle(initialAngle + initialStart - angle);
			if (isModifier(CTRL)) {
				// Ctrl keeps the size, so the end moves with the start: start 10, zone 90, end
				// 100.
				zone = initialAngle;
			} else if (isModifier(SHIFT)) {
				// Shift moves the end the opposite way by the same amount: start 10, zone 90 + 2 *
				// 20 = 130, end 140.
				zone = initialAngle + 2 * (initialStart - angle);
			}
		}
		// Only the start is normalized here; the zone is passed on exactly as computed above.
		setAngles(PointGeometry.normalizeAngle(start), zone);
		if (isValidation()) {
			// Validation runs after the new angles are written, so it judges the zone as it now
			// is.
			setValid(((IValidateable) editable).validate(Collections.emptySet()));
		}
	}

	@Override
	public void rollback() {
		// Writes back the angles recorded in the constructor.
		setAngles(initialStart, initialAngle);
	}

	private void setAngles(double start, double zone) {
		AbstractModelElement model = (AbstractModelElement) editable.getModel();
		// Written through the model's property-by-name setter, the start angle first and then the
		// zone angle.
		model.setPropertyValue(START_ANGLE, start);
		model.setPropertyValue(ANGLE, zone);
	}

	@Override
	public String getCoordinatesMessage() {
		IMarkupWithBlockedZone model = editable.getModel();
		// Both angles are shown with one decimal and a degree sign, read from the model after the
		// last update.
		return String.format("%4.1f\u00b0, %4.1f\u00b0", model.getBlockedZoneStartAngle(), model.getBlockedZoneAngle()); //$NON-NLS-1$
	}
}
