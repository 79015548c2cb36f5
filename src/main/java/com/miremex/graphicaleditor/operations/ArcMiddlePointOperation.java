package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.ui.GraphicalEditorMessages;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Makes the arc pass through its two end points and the dragged point, found on the unit circle
 * and then mapped back to the ellipse.
 */
public class ArcMiddlePointOperation extends AbstractHandleOperation {

	private Point currentLocation = new Point();
	private EditableArc arc;

	private double startPointX;
	private double startPointY;
	private double endPointX;
	private double endPointY;
	private double midAngle;
	private Point center;
	private Dimension size;
	private double rotation;

	public ArcMiddlePointOperation(EditableArc arc) {
		this.arc = arc;
		center = new PrecisionPoint(arc.getX(), arc.getY());
		size = new PrecisionDimension(arc.getWidth(), arc.getHeight());
		// The end points are taken once at the start of the drag and stay fixed.
		double baseAngle = arc.getStartAngle() + 90;
		double sx = Math.sin(Math.toRadians(baseAngle));
		double sy = -Math.cos(Math.toRadians(baseAngle));
		startPointX = sx;
		startPointY = sy;
		sx = Math.sin(Math.toRadians(baseAngle + arc.getAngle()));
		sy = -Math.cos(Math.toRadians(baseAngle + arc.getAngle()));
		endPointX = sx;
		endPointY = sy;
		// ((a + 180) % 360 + 360) % 360 - 180 wraps to [-180, 180): base 90 and sweep 90 give 135.
		midAngle = ((baseAngle + arc.getAngle() / 2 + 180) % 360 + 360) % 360 - 180;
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

	/**
	 * Nothing changes if a size is under 1 or the end points nearly meet, since no single circle
	 * is then defined.
	 */
	@Override
	public void update() {
		// if size is too small don't change arc
		if (arc.getWidth() < 1 || arc.getHeight() < 1 || Math.hypot(startPointX - endPointX, startPointY - endPointY) < 1e-3) {
			return;
		}
		double startAngle, angle, width, height;
		
		double dx = getLocation().preciseX() / getHandle().getScale() - center.preciseX();
		double dy = getLocation().preciseY() / getHandle().getScale() - center.preciseY();
		double halfW = size.preciseWidth() / 2;
		double halfH = size.preciseHeight() / 2;
		double alpha = Math.toRadians(rotation);

		// Pointer in the unit-circle frame, y down.
		double x = (dx * Math.cos(alpha) + dy * Math.sin(alpha)) / halfW;
		double y = (dy * Math.cos(alpha) - dx * Math.sin(alpha)) / halfH;

		// relative A, B, C points positio from circle center
		// A = start point, B = end point, C = point selecting arc
		// relative coordinate in [-1..1] interval for ellipses
		// relative position of center of the new circle
		double dyA = y - startPointY;
		double dxA = x - startPointX;
		double dyC = endPointY - y;
		double dxC = endPointX - x;
		// A zero dx gives an infinite slope; double arithmetic throws nothing, and the value
		// carries into the center.
		double coefA = dyA / dxA;
		double coefC = dyC / dxC;

		// circle equating to solve circle using triangle drawn (horizontal triangle, circle through point in the middle)
		// x * (coef1 * coef2 * (a.y - c.y) + coef2 * (a.x + b.x) - coef1 * (b.x + c.x)) =
		//	 coef1 * (a.x + b.x) - coef2 * (a.x + c.x) $
		// then y = a.y - coef1 * (x - (a.x + b.x) / 2))
		
		double cxPrev = (coefA * coefC * (startPointY - endPointY) + coefC * (startPointX + x) - coefA * (x + endPointX)) / (2 * (coefC - coefA));
		// Point on the bisector of the start point and the pointer, whose slope is -1/coefA.
		double cyPrev = -1f * (cxPrev - (startPointX + x) / 2) / coefA + (startPointY + y) / 2;
		
		// Back from the unit circle to model units, as in the end-point drag.
		double dx_tr = cxPrev * Math.cos(alpha) * halfW - cyPrev * Math.sin(alpha) * halfH;  
		double dy_tr = cyPrev * Math.cos(alpha) * halfH + cxPrev * Math.sin(alpha) * halfW;
		
		double newX = Utilities.getRounded(dx_tr + center.preciseX());
		double newY = Utilities.getRounded(dy_tr + center.preciseY());
		arc.setX(newX);
		arc.setY(newY);
		
		// The start point lies on the unit circle, so this is the new radius: 2 doubles width and
		// height.
		double scale = Math.hypot(startPointX - cxPrev, startPointY - cyPrev) / Math.hypot(startPointX, startPointY);
		width = size.preciseWidth() * scale;
		height = size.preciseHeight() * scale;
		width = Utilities.getRounded(width);
		height = Utilities.getRounded(height);
		arc.setWidth(width);
		arc.setHeight(height);
		
		double startAngle1 = Math.toDegrees(Math.atan2(startPointY - cyPrev, startPointX - cxPrev));
		double endAngle1 = Math.toDegrees(Math.atan2(endPointY - cyPrev, endPointX - cxPrev));
		
		boolean isLargeArc = Math.abs(midAngle) <= 90;
		// Flips when the pointer is on the other side of the line through the two end points.
		boolean isLargeAngle = isLargeArc ^ (y > (x - startPointX) * (endPointY - startPointY) / (endPointX - startPointX) + startPointY);
		angle = Math.abs(startAngle1 - endAngle1);
		// Either the direct difference or its complement to 360.
		angle = (startAngle1 < endAngle1) ^ !isLargeAngle ? angle : 360 - angle;
		angle = Utilities.getRoundedAngle((float)angle);
		arc.setAngle(angle);
		startAngle = (isLargeAngle ? midAngle - angle / 2 : 180 + midAngle - angle / 2); // start angle of the arc
		// Wraps to [-180, 180), then the 90 offset is removed.
		startAngle = ((startAngle + 180) % 360 + 360) % 360 - 180;
		startAngle = Utilities.getRoundedAngle((float)(startAngle - 90));
		arc.setStartAngle(startAngle);
	}
	
	@Override
	public String getOperationString() {
		return GraphicalEditorMessages.ARC_EDIT_OPERATION;
	}
}
