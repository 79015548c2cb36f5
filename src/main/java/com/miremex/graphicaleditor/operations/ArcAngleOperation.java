/*
 * Changes an arc's start angle or sweep while one of its end handles is dragged. The constructor
 * reads the arc's angles once, so every update works from the arc as it was at construction.
 * update maps the pointer into the arc's unrotated ellipse, takes its angle, and snaps it. For the
 * start handle it then moves the start and keeps the end fixed; for the other handle it changes
 * the sweep and keeps the start fixed.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.handles.ArcEndPointHandle;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.draw2d.geometry.Point;

public class ArcAngleOperation extends AbstractHandleOperation {
	
	private Point currentLocation = new Point();
	private EditableArc arc;
	private double baseAngle;
	private double endAngle;
	
	public ArcAngleOperation(EditableArc arc) {
		this.arc = arc;
		// Adds 90 because update measures with atan2(x, y); a start of 0 and a sweep of 90 give
		// base 90 and end 180.
		baseAngle = arc.getStartAngle() + 90;
		endAngle = baseAngle + arc.getAngle();
	}

	@Override
	public String getStatusMessage() {
		return GraphicalEditorMessages.ARC_EDIT_STATUS;
	}

	@Override
	public String getCoordinatesMessage() {
		return "";
	}

	@Override
	public void setStartLocation(Point point) {
		super.setStartLocation(point);
	}

	@Override
	public void setLocation(Point point) {
		currentLocation.setLocation(point);
		super.setLocation(point);
	}

	@Override
	public void update() {
		double startAngle, angle;
		// Dividing by the handle scale turns screen coordinates into model coordinates relative to
		// the arc's center.
		double dx = getLocation().x / getHandle().getScale() - arc.getX();
		double dy = getLocation().y / getHandle().getScale() - arc.getY();
		double halfW = arc.getWidth() / 2;
		double halfH = arc.getHeight() / 2;
		double alpha = Math.toRadians(arc.getRotation());

		// Rotates by minus the arc rotation and flips y, giving coordinates along the ellipse
		// axes.
		double x = dx * Math.cos(alpha) + dy * Math.sin(alpha);
		double y = -dy * Math.cos(-alpha) + dx * Math.sin(alpha);

		// Dividing by the half axes maps the ellipse onto a unit circle, so the angle is the
		// ellipse parameter rather than the raw pointer angle.
		angle = Math.toDegrees(Math.atan2(x / halfW, y / halfH));

		if (isModifier(SHIFT)) {
			// Shift rounds to the nearest quarter turn: 130 gives round(1.44) = 1, so 90.
			angle = 90 * Math.round(angle / 90);
		} else if (!isModifier(ALT)) {
			// ALT disables snapping; otherwise the snap manager also receives the pointer's
			// distance from the center in screen units.
			angle = getSnapManager().getSnappedAngle((float) angle, (int) (Math.hypot(x, y) * getHandle().getScale()));
		}

		// bit 1 of the handle type marks the start handle
		if ((((ArcEndPointHandle) getHandle()).getType() & 1) > 0) {
				// The stored start drops the 90 offset, and the sweep is recomputed so the end
				// stays put.
				startAngle = Utilities.getRoundedAngle((float)(angle - 90));
				arc.setStartAngle(startAngle);
				// With base 90 and end 180, a pointer at 120 gives start 30 and 360 + 180 - 120 =
				// 420, which the loops bring to 60.
				angle = 360 + endAngle - angle;
				// The loops leave the sweep within [-360, 360].
				while (angle > 360) {
					angle -= 360;
				}
				while (angle < -360) {
					angle += 360;
				}
				angle = Utilities.getRoundedAngle((float) angle);
				arc.setAngle(angle);
		} else {
			// With the start fixed, the sweep is the pointer angle minus the base: base 90 and
			// pointer 200 give 470, which wraps to 110.
			angle = 360 + angle - baseAngle;
			while (angle > 360) {
				angle -= 360;
			}
			while (angle < -360) {
				angle += 360;
			}
			angle = Utilities.getRoundedAngle((float) angle);
			arc.setAngle(angle);
		}
	}
	
	@Override
	public String getOperationString() {
		return GraphicalEditorMessages.ARC_EDIT_OPERATION;
	}
}
