/*
 * Edits a crane's blocked zone, which has a start angle and an angular extent, from a handle drag.
 * The pointer angle is taken in the crane's rotated local frame and snapped unless ALT is held. A
 * handle whose getType is 2 drives the far edge and recomputes the extent from the current start.
 * Any other handle moves the start edge while keeping the original far edge. CTRL and SHIFT change
 * how the other value follows, and the crane is validated at the end.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.graphicaleditor.handles.CraneZoneHandle;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.ui.PointGeometry;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

public class CraneZoneOperation extends AbstractHandleOperation
{
	private EditableCrane crane;
	public CraneZoneOperation(EditableCrane crane)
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
		double angle =
			PointGeometry.normalizeAngle(PointGeometry.getAngle(PointGeometry.BASE_DIRECTION, newPos)
					- crane.getRotation());
		double length = newPos.getLength();
		if (!isModifier(ALT))
			angle = getSnapManager().getSnappedAngle((float) angle, length);
		double startAngle = angle;
		
		Crane old = crane.getOrigin();
		Crane newcrane = crane.getModel();
		CraneZoneHandle handle = (CraneZoneHandle) getHandle();
		if (handle.getType() == 2)
		{
			double angle2 = newcrane.getBlockedZoneStartAngle();
			// The extent runs from the model's current start to the pointer; for example, start 30
			// and pointer 100 give 70.
			double middle = PointGeometry.normalizeAngle(startAngle - angle2);
			if (isModifier(CTRL))
			{
				middle = old.getBlockedZoneAngle();
				// With CTRL the original extent is kept, and the start is moved so the zone still
				// ends at the pointer.
				newcrane.setBlockedZoneStartAngle(startAngle - middle);
			}
			newcrane.setBlockedZoneAngle(middle);
			if (isModifier(SHIFT))
			{
				// SHIFT splits the change evenly between both edges, so the zone stays centred on
				// its original middle. For example, start 0, old extent 80 and new extent 60 give
				// delta 10, start 10 and extent 60, still centred on 40. This also overrides any
				// start set by CTRL.
				double delta = (old.getBlockedZoneAngle() - newcrane.getBlockedZoneAngle()) / 2;
				newcrane.setBlockedZoneStartAngle(old.getBlockedZoneStartAngle() + delta);
				newcrane.setBlockedZoneAngle(old.getBlockedZoneAngle() - 2 * delta);
			}
		}
		else
		{
			double angle2 = old.getBlockedZoneAngle();
			// This keeps the original far edge fixed: old start 30, extent 70 and a pointer at 50
			// give extent 50, still ending at 100.
			angle = PointGeometry.normalizeAngle(angle2 + old.getBlockedZoneStartAngle() - startAngle);
			if (isModifier(CTRL))
				angle = old.getBlockedZoneAngle();
			if (isModifier(SHIFT))
			{
				// SHIFT runs after CTRL, so it wins; it keeps the original middle, for example old
				// start 30 and extent 70 with the pointer at 40 give extent 50, spanning 40 to 90
				// around 65.
				angle2 = old.getBlockedZoneStartAngle() - startAngle;
				angle = old.getBlockedZoneAngle() + 2 * angle2;
			}
			newcrane.setBlockedZoneStartAngle(startAngle);
			newcrane.setBlockedZoneAngle(angle);
		}
		
		setValid(crane.validate(Collections.<AbstractModelElement>emptySet()));
	}
}
