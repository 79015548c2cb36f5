/*
 * A rotation handle for a service point, drawn as a dashed line from the centre to an arrow head.
 * getPosition works out the centre and the arrow position in screen pixels and stores them in two
 * reused points. getBounds, containsPoint and paintFigure call it first, so they always use fresh
 * values. Dragging runs a RotateOperation.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

/**
 * Turns a service point: an arrow head a fixed screen distance from its centre in the direction the
 * served pedestrians face (rotation 0 faces +x), joined to the centre by a dashed line.
 */
public class ServicePointHandle extends AbstractHandle {

	/** Distance of the arrow from the centre, in screen pixels at every zoom. */
	private static final int DISTANCE = 19;
	/**
	 * Radius of the arrow head in pixels; it is also the hit radius before tolerance is added.
	 */
	private static final int ARROW = 5;
	/**
	 * A dash pattern of 1 pixel drawn and 4 pixels skipped.
	 */
	private static final int[] DASH = { 1, 4 };

	private final IEditable editable;
	/**
	 * Reused on every call and overwritten by getPosition, so a returned point changes on the next
	 * call.
	 */
	private final Point position = new Point();
	private final Point center = new Point();

	public ServicePointHandle(IEditable editable) {
		this.editable = editable;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return RotateOperation.class;
	}

	@Override
	public Cursor getCursor() {
		return MireMexCursors.GE_ROTATION;
	}

	private double getAngle() {
		// The rotation is stored in degrees; the cast requires the editable to implement
		// IRotatable.
		return Math.toRadians(((IRotatable) editable).getRotation());
	}

	@Override
	public Point getPosition() {
		IPositionable p = (IPositionable) editable;
		// The centre is the editable's position scaled to screen pixels; the cast requires
		// IPositionable.
		center.x = Utilities.getScaled(p.getX(), scale);
		center.y = Utilities.getScaled(p.getY(), scale);
		// The offset is not scaled, so the arrow stays 19 pixels from the centre at every zoom.
		// Example: rotation 90 gives cos 0 and sin 1, so the arrow sits 19 pixels below the
		// centre, since screen y grows downward.
		position.x = center.x + (int) Math.round(DISTANCE * Math.cos(getAngle()));
		position.y = center.y + (int) Math.round(DISTANCE * Math.sin(getAngle()));
		return position;
	}

	@Override
	public Rectangle getBounds() {
		// Called for its side effect of refreshing center and position.
		getPosition();
		// The rectangle spans the centre and the arrow position and grows by ARROW + 1 on each
		// side, so the arrow head fits whatever its direction.
		bounds.setBounds(new Rectangle(center, position).expand(ARROW + 1, ARROW + 1));
		return bounds;
	}

	@Override
	public boolean containsPoint(int x, int y, int tolerance) {
		getPosition();
		// Only a circle around the arrow head counts as a hit; the dashed line does not.
		return Math.hypot(x - position.x, y - position.y) < ARROW + tolerance;
	}

	@Override
	protected void paintFigure(Graphics g) {
		getPosition();
		g.setAntialias(SWT.ON);
		g.setLineStyle(SWT.LINE_CUSTOM);
		g.setLineDash(DASH);
		g.drawLine(center, position);
		g.setLineStyle(SWT.LINE_SOLID);
		double a = getAngle();
		// The tip lies ARROW pixels beyond the position along the heading, and the two back
		// corners lie ARROW pixels away at ±2.3 radians from it, which makes a narrow triangle
		// pointing outward.
		int[] head = {
			position.x + (int) Math.round(ARROW * Math.cos(a)), position.y + (int) Math.round(ARROW * Math.sin(a)),
			position.x + (int) Math.round(ARROW * Math.cos(a + 2.3)), position.y + (int) Math.round(ARROW * Math.sin(a + 2.3)),
			position.x + (int) Math.round(ARROW * Math.cos(a - 2.3)), position.y + (int) Math.round(ARROW * Math.sin(a - 2.3)) };
		// Filled with the background colour, then outlined with the foreground colour.
		g.fillPolygon(head);
		g.drawPolygon(head);
	}
}
