/*
 * Places a handle on an arc's ellipse at the start or end angle, chosen by bit 1 of type, and
 * picks the drag operation by bit 4 of type. getPosition maps the angle onto the rotated ellipse
 * around the arc's x and y, then scales the result.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.ArcAngleOperation;
import com.miremex.graphicaleditor.operations.ArcEndPointOperation;

import org.eclipse.draw2d.geometry.Point;

public class ArcEndPointHandle extends AbstractArcAngleHandle {

	private EditableArc arc;
	
	public ArcEndPointHandle(EditableArc arc, int type) {
		this.arc = arc;
		this.type = type;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return (type & 4) > 0 ? ArcAngleOperation.class : ArcEndPointOperation.class;
	}
	
	@Override
	public Point getPosition() {
		double cx = arc.getX();
		double cy = arc.getY();
		double rx = arc.getWidth() / 2.0;
		double ry = arc.getHeight() / 2.0;
		double rotation = Math.toRadians(arc.getRotation());
		// Adding 90 degrees, with x taken from the sine and y from minus the cosine, puts angle 0
		// at the ellipse's right point. With a start of 0, x is rx and y is 0 before rotation.
		double angle = arc.getStartAngle() + 90.0;
		if ((type & 1) > 0) { // start point
		} else { // end point
			angle += arc.getAngle();
		}
		final double sin = Math.sin(Math.toRadians(angle));
		final double cos = Math.cos(Math.toRadians(angle));
		double x = rx * sin;
		double y = -ry * cos;
		position.x = (int)((x * Math.cos(rotation) - y * Math.sin(rotation) + cx) * scale);
		position.y = (int)((y * Math.cos(rotation) + x * Math.sin(rotation) + cy) * scale);
		return position;
	}

}
