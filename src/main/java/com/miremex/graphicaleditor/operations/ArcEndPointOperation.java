package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.handles.ArcEndPointHandle;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/**
 * With Ctrl, or on a full or degenerate arc, only angles change; otherwise the ellipse is moved
 * and rescaled so the fixed end stays put.
 */
public class ArcEndPointOperation extends AbstractHandleOperation {
	
	private Point currentLocation = new Point();
	private EditableArc arc;
	private double baseAngle;
	private double endAngle;
	private float rotation;
	private Point center;
	private Dimension size;
	
	public ArcEndPointOperation(EditableArc arc) {
		this.arc = arc;
		baseAngle = arc.getStartAngle() + 90;
		endAngle = baseAngle + arc.getAngle();
		// Geometry is read once; update() always starts from it, so repeated moves do not build
		// up.
		center = new PrecisionPoint(arc.getX(), arc.getY());
		size = new PrecisionDimension(arc.getWidth(), arc.getHeight());
		rotation = arc.getRotation();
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
		double startAngle, angle, width, height;
		double dx = getLocation().preciseX() / getHandle().getScale() - center.x;
		double dy = getLocation().preciseY() / getHandle().getScale() - center.y;
		double halfW = size.preciseWidth() / 2;
		double halfH = size.preciseHeight() / 2;
		double alpha = Math.toRadians(rotation);

		double x = dx * Math.cos(alpha) + dy * Math.sin(alpha);
		double y = -dy * Math.cos(-alpha) + dx * Math.sin(alpha);

		// The sweep modulo 360 under 1 in magnitude (0, 360.4) counts as a full circle; Java's %
		// keeps the sign, so 359.5 does not.
		boolean isFullCircle = Math.abs((baseAngle - endAngle) % 360) < 1 || arc.getWidth() < 1 || arc.getHeight() < 1; 
		if (isModifier(CTRL) || isFullCircle) {
			angle = Math.toDegrees(Math.atan2(x / halfW, y / halfH));

			if (isModifier(SHIFT)) {
				angle = 90 * Math.round(angle / 90);
			} else if (!isModifier(ALT)) {
				angle = getSnapManager().getSnappedAngle((float) angle, (int) (Math.hypot(x, y) * getHandle().getScale()));
			}

			// bit 1 of the handle type marks the start handle
			if ((((ArcEndPointHandle) getHandle()).getType() & 1) > 0) {
					startAngle = Utilities.getRoundedAngle((float)(angle - 90));
					arc.setStartAngle(startAngle);
					angle = 360 + endAngle - angle;
					while (angle > 360) {
						angle -= 360;
					}
					while (angle < -360) {
						angle += 360;
					}
					angle = Utilities.getRoundedAngle((float) angle);
					arc.setAngle(angle);
			} else {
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
		} else { // ellipse deform
			// get currentLocation point in global coords
			x = dx * Math.cos(alpha) + dy * Math.sin(alpha);
			// Here y is not negated, unlike the angle branch above.
			y = dy * Math.cos(alpha) - dx * Math.sin(alpha);
			// scale on main axes ([-1..1] of width / height)
			x /= halfW;
			y /= halfH;
			
			boolean isStartHandle = (((ArcEndPointHandle) getHandle()).getType() & 1) > 0; // true if moving start point 
			boolean isLargeArc = (Math.abs(arc.getAngle()) < 180) ^ (arc.getAngle() < 0); // selects the side of the chord the new center lies on
			
			// direction vectors of start / end points
			double sx = Math.sin(Math.toRadians(baseAngle));
			// Points on the unit circle: a start angle of 0 gives baseAngle 90 and the point (1,
			// 0).
			double sy = -Math.cos(Math.toRadians(baseAngle));
			double ex = Math.sin(Math.toRadians(endAngle));
			double ey = -Math.cos(Math.toRadians(endAngle));
			
			// All values are rounded before any setter runs, so a throw while rounding leaves
			// position and size untouched.
			try {
				// vector between two points (start to end)
				Vector v1 = new Vector(isStartHandle ? sx - ex : ex - sx, isStartHandle ? sy - ey : ey - sy);
				// vector between moving point and not moving point
				Vector v2 = new Vector(isStartHandle ? -ex : -sx, isStartHandle ? -ey : -sy);
				// vector between not moving point and current location
				Vector v3 = new Vector(x + v2.x, y + v2.y);

				// bigger or smaller circle
				double ratio =  v3.getLength() / v1.getLength();
				// distance from point to center of the old circle
				double dC = v2.getSubtracted(v1.getDivided(2)).getLength();
				// relative center to moving point position on the new circle ([-0.5..0.5] scale)
				Vector cRelative = v3.getDivided(2).getAdded(v3.getOrthogonalComplement().getDivided(v3.getLength()).getMultiplied((isStartHandle ^ isLargeArc ? 1 : -1) * ratio * dC));
				// center on real position (between two points is 0,0)
				double cx = cRelative.x - v2.x;
				// Adding the fixed point back puts the center in the frame where the old center is
				// the origin.
				double cy = cRelative.y - v2.y;
				
				// transform back (counter deform)
				double dx_tr = cx * Math.cos(alpha) * halfW - cy * Math.sin(alpha) * halfH;  
				// Inverse of the scaling and rotation above, back to model units.
				double dy_tr = cy * Math.cos(alpha) * halfH + cx * Math.sin(alpha) * halfW;
				
				// new center
				x = Utilities.getRounded(center.preciseX() + dx_tr);
				y = Utilities.getRounded(center.preciseY() + dy_tr);
				// Both sizes scale by the chord ratio, so the aspect ratio stays the same.
				width = Utilities.getRounded(size.preciseWidth() * ratio);
				height = Utilities.getRounded(size.preciseHeight() * ratio);
				arc.setX(x);
				arc.setY(y);
				arc.setWidth(width);
				arc.setHeight(height);
				
				// rotation of the chord after the deform
				double endAngleAfterDeform = Math.toDegrees(Math.atan2(v1.y, v1.x) - Math.atan2(v3.y, v3.x));

				// Wraps to [-180, 180): 450 becomes 90; the 90 offset is then removed.
				startAngle = ((baseAngle - endAngleAfterDeform + 180) % 360 + 360) % 360 - 180; 
				startAngle = Utilities.getRoundedAngle((float)(startAngle - 90));
				arc.setStartAngle(startAngle);
				
			} catch (NumberFormatException e) {
				// don't change circle in case of bad location
			}
		}	
	}
	
	@Override
	public String getOperationString() {
		return GraphicalEditorMessages.ARC_EDIT_OPERATION;
	}
}
