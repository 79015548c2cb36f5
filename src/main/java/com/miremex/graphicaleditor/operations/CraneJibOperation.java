/*
 * Turns a handle drag into a new jib angle and jib length for the crane being edited. Each update
 * moves the pointer into the crane's unscaled local frame. The angle is measured there relative to
 * the crane rotation, and the length is the distance from the crane origin. Both are snapped
 * unless ALT is held, and CTRL or SHIFT then restore the original angle or length. The values are
 * written to the working model before the crane is reconnected and validated, and the coordinates
 * message reads them back from that model.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

public class CraneJibOperation extends AbstractHandleOperation
{
	private EditableCrane crane;

	public CraneJibOperation(EditableCrane crane)
	{
		this.crane = crane;
		setValidation(true);
	}

	@Override
	public void update()
	{
		PrecisionPoint location = new PrecisionPoint();
		location.setLocation(getLocation());
		// Dividing by the handle scale undoes the zoom before the crane offset is subtracted, so
		// both terms are in model units; at scale 2 a pointer at (200,100) becomes (100,50).
		location.performScale(1 / getHandle().getScale());
		location.translate(-crane.getX(), -crane.getY());
		Vector newPos = new Vector(location);

		double angle =
			PointGeometry.normalizeAngle(PointGeometry.getAngle(PointGeometry.BASE_DIRECTION, newPos) - crane.getRotation());
		double length = newPos.getLength();
		if (!isModifier(ALT))
		{
			length = getSnapManager().getSnapped(length);
			// The length handed to angle snapping is capped at 50, so every jib longer than 50
			// uses the same value there.
			angle = getSnapManager().getSnappedAngle((float) angle, Math.min(50, length));
		}
		Crane oldcrane = crane.getOrigin();
		// The length is converted before the modifier checks, so that SHIFT can replace it whole
		// with the original UnitValue.
		UnitValue lengthuv = ScaleUtilities.toUnits(length, oldcrane, oldcrane.getJibLength());
		Crane newcrane = crane.getModel();
		if (isModifier(CTRL))
			angle = oldcrane.getJibAngle();
		if (isModifier(SHIFT))
			lengthuv = oldcrane.getJibLength();
		newcrane.setJibAngle(angle);
		newcrane.setJibLength(lengthuv);

		// Reconnecting with an empty set leaves out no element, and it happens before validation
		// so the check sees the new connections.
		crane.connect(Collections.<AbstractModelElement> emptySet());
		setValid(crane.validate(Collections.<AbstractModelElement> emptySet()));
	}

	@Override
	public String getCoordinatesMessage()
	{
		UnitValue jibLength = crane.getModel().getJibLength();
		return String.format(GraphicalEditorMessages.CRANE_JIB_COORDINATES, jibLength.getValue(), ((LengthUnits) jibLength.getUnit()).getText(), crane.getModel().getJibAngle());
	}
}
