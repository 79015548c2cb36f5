/*
 * Drags parts of an overhead crane. The middle handle moves a bridge along the crane and its
 * trolley across it, while the side handles set the crane's bridge width. Each constructor builds
 * the other half of the crane and bridge pair from the given element's origin, so both fields are
 * set. Each update maps the pointer into the crane's unrotated local frame and applies the change
 * that the handle type selects. It then validates the crane.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.handles.resize.OverheadCraneHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.ui.PointGeometry;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class OverheadCraneOperation extends AbstractHandleOperation
{
	private EditableOverheadCrane editableCrane;
	private EditableSingleBridge bridge;


	public OverheadCraneOperation(EditableOverheadCrane editable)
	{
		editableCrane = editable;
		// Starting from the crane, only its first bridge is edited.
		bridge = new EditableSingleBridge((OverheadCraneBridge) editable.getOrigin().getBridges().get(0));
	}

	public OverheadCraneOperation(EditableSingleBridge bridge)
	{
		super();
		this.bridge = bridge;
		AbstractModelElement parent = bridge.getOrigin().getParent();
		this.editableCrane = new EditableOverheadCrane((OverheadCrane) parent);
	}

	@Override
	public void update()
	{
		float angle = editableCrane.getRotation();
		double scale = handle.getScale();
		PrecisionPoint location = new PrecisionPoint(getLocation());
		PrecisionPoint startLocation = new PrecisionPoint(getStartLocation());
		location.performScale(1.0 / scale);
		startLocation.performScale(1.0 / scale);
		// Removing the crane's position and rotation makes the pointer relative to the crane, so
		// the clamps below can use the crane's width and height directly.
		PointGeometry.translateByLocation(location, editableCrane.getModel(), -1);
		PointGeometry.translateByLocation(startLocation, editableCrane.getModel(), -1);

		PointGeometry.rotate(location, -angle);
		PointGeometry.rotate(startLocation, -angle);

		if (!isModifier(ALT))
		{
			getSnapManager().snap(location);
		}

		OverheadCraneHandle handle = (OverheadCraneHandle) getHandle();
		switch (handle.getType())
		{
		case BRIDGE_MIDDLE:
		{
			final double r = editableCrane.getBridgeWidth() / 2;
			// CTRL keeps the original parking position; otherwise the bridge location is clamped
			// so half the bridge width stays inside the crane: a crane width of 20 and a bridge
			// width of 4 give a range of 2 to 18.
			if (isModifier(CTRL))
			{
				bridge.getModel().setParkingPosition(bridge.getOrigin().getParkingPosition());
			}
			else
			{
				bridge.setBridgeLocation(Math.min(editableCrane.getWidth() - r, Math.max(r, location.preciseX())));
			}
			
			// SHIFT keeps the original trolley location; otherwise the pointer's y, clamped from 0
			// to the crane height, is used.
			if (isModifier(SHIFT))
			{
				bridge.getModel().setTrolleyLocation(bridge.getOrigin().getTrolleyLocation());
			}
			else
			{
				double trolleyLocation = location.preciseY();
				trolleyLocation = Math.min(editableCrane.getHeight(), Math.max(0, trolleyLocation));
				bridge.setTrolleyLocation(trolleyLocation);
			}
			break;
		}
		case BRIDGE_LEFT:
		case BRIDGE_RIGHT:
			// The width is symmetric about the bridge location, so either side handle gives twice
			// the pointer's distance: a bridge at 10 and a pointer at 13 give a width of 6.
			double diff = location.preciseX() - bridge.getBridgeLocation();
			editableCrane.setBridgeWidth(Math.abs(diff) * 2);
			break;
		default:
			break;
		}

		// The crane is validated on every update, independent of the validation flag.
		setValid(editableCrane.validate(Collections.emptySet()));
	}

	@Override
	public String getCoordinatesMessage()
	{
		UnitValue trolleyLocation = bridge.getModel().getTrolleyLocation();
		UnitValue parkingPosition = bridge.getModel().getParkingPosition();
		// Both values are printed with their unit text, which needs the units to be length units.
		String s = String.format(GraphicalEditorMessages.parkingPositionFormat, parkingPosition.getValue(), ((LengthUnits) parkingPosition.getUnit()).getText());
		s += ("," + String.format(GraphicalEditorMessages.trolleyLocationFormat, trolleyLocation.getValue(), ((LengthUnits) trolleyLocation.getUnit()).getText()));
		return s;
	}

}
