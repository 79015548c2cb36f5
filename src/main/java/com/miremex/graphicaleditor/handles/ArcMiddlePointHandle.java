/*
 * Places a diamond handle at the arc's middle angle on its rotated ellipse, scaled to view
 * coordinates, and ties the handle to the middle-point drag operation.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.ArcMiddlePointOperation;

import org.eclipse.draw2d.geometry.Point;

public class ArcMiddlePointHandle extends AbstractDiamondHandle {

	private EditableArc arc;
	
	public ArcMiddlePointHandle(EditableArc arc) {
		this.arc = arc;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return ArcMiddlePointOperation.class;
	}
	
	@Override
	public Point getPosition() {
		double cx = arc.getX();
		double cy = arc.getY();
		double rx = arc.getWidth() / 2.0;
		double ry = arc.getHeight() / 2.0;
		double rotation = Math.toRadians(arc.getRotation());
		// Adding half the sweep to the start gives the middle. A start of 0 and a sweep of 90
		// yield 135 here, which is 45 degrees past the ellipse's right point.
		double angle = arc.getStartAngle() + 90.0 + arc.getAngle() / 2.0;
		final double sin = Math.sin(Math.toRadians(angle));
		final double cos = Math.cos(Math.toRadians(angle));
		double x = rx * sin;
		double y = -ry * cos;
		position.x = (int)((x * Math.cos(rotation) - y * Math.sin(rotation) + cx) * scale);
		position.y = (int)((y * Math.cos(rotation) + x * Math.sin(rotation) + cy) * scale);
		return position;
	}

}
