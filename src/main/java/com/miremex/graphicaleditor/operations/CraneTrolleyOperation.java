/*
 * Moves a crane's trolley along its jib in response to a handle drag. The pointer is brought into
 * the crane's unscaled local frame, and its distance from the crane origin becomes the trolley
 * location. Its angle against the current jib angle tells whether the pointer lies behind the
 * crane. The distance is snapped unless ALT is held, clamped between the crane height and
 * getLenght, converted to units, stored in the model and validated.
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

public class CraneTrolleyOperation extends AbstractHandleOperation
{
	private EditableCrane crane;
	public CraneTrolleyOperation(EditableCrane crane)
	{
		this.crane = crane;
		setValidation(true);
	}

	@Override
	public void update()
	{
		PrecisionPoint location = new PrecisionPoint();
		location.setLocation(getLocation());
		location.performScale(1 / getHandle().getScale());
		location.translate(-crane.getX(), -crane.getY());
		Vector newPos = new Vector(location);

		// The angle is taken against the working model's jib angle, so a jib already changed in
		// this editing session sets the reference direction.
		double angle =
			PointGeometry.normalizeAngle(PointGeometry.getAngle(PointGeometry.BASE_DIRECTION, newPos)
					- crane.getModel().getJibAngle());
		double duration = crane.getHeight();
		double length = newPos.getLength();
		// A pointer more than 90 degrees from the jib has a negative cosine and drops the trolley
		// to the lower bound; for example, 120 degrees gives cos -0.5.
		if (Math.cos(angle * Math.PI / 180) < 0)
			length = duration;
		if (!isModifier(ALT))
			length = getSnapManager().getSnapped(length);
		// Clamping runs after snapping so the snapped value stays in range: with height 5,
		// getLenght 40 and a distance of 52 the result is 40.
		length = Math.max(duration, length);
		length = Math.min(crane.getLenght(), length);
		Crane oldcrane = crane.getOrigin();
		UnitValue lengthuv = ScaleUtilities.toUnits(length, oldcrane, oldcrane.getTrolleyLocation());
		crane.getModel().setTrolleyLocation(lengthuv);
		setValid(crane.validate(Collections.<AbstractModelElement> emptySet()));
	}

	@Override
	public String getCoordinatesMessage()
	{
		UnitValue jibLength = crane.getModel().getTrolleyLocation();
		return String.format(GraphicalEditorMessages.CRANE_TROLLEY_COORDINATES, jibLength.getValue(), ((LengthUnits) jibLength.getUnit()).getText());
	}
}
