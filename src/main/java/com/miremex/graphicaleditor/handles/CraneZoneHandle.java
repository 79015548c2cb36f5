/*
 * Puts a handle at jib length on the edge of a crane's blocked zone: type 2 marks the zone's end
 * angle, and any other type marks its start angle, both offset by the crane rotation. The point is
 * rotated, moved to the crane location and scaled, and dragging it starts a zone operation.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.CraneZoneOperation;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.geometry.Point;

public class CraneZoneHandle extends AbstractArcAngleHandle {
	
	private EditableCrane crane;
	
	public CraneZoneHandle(EditableCrane crane, int type) {
		this.crane = crane;
		this.type = type;
	}
	
	@Override
	public Point getPosition() {
		Crane crane2 = crane.getModel();
		double angle = crane2.getBlockedZoneStartAngle() + crane.getRotation();
		if (this.type == 2) {
			angle += crane2.getBlockedZoneAngle();
		}
		position.setPreciseLocation(crane.getLenght(), 0);
		
		PointGeometry.rotatePoint(position, (float)angle);
		position.translate(crane.getX(), crane.getY());
		position.performScale(scale);
		return position;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return CraneZoneOperation.class;
	}

}
