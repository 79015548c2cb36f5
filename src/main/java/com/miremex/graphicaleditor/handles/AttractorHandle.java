/*
 * Draws a small triangle pointer at a fixed radius from an editable's location, turned by the
 * editable's rotation, and starts a rotate operation when grabbed. getPosition fills the shared
 * points array. getBounds, containsPoint and paintFigure all read that array, so it must be
 * refreshed before they use it. The editable is cast to IPositionable and IRotatable, so it must
 * implement both.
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
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class AttractorHandle extends AbstractHandle {

	protected static final int[] DASH = new int[] {1, 4};
	
	private Rectangle clipRect = new Rectangle();
	
	protected IEditable editable;
	protected PrecisionPoint position = new PrecisionPoint(0, 0);
	/**
	 * The first pair is the point on the circle that serves as the handle position. The other
	 * three pairs are the triangle that is drawn, with its base on the circle and its apex h
	 * further out.
	 */
	protected double[] points = new double[] {0, 0, -3, 0, 0, 5, 3, 0};
	
	public AttractorHandle(IEditable editable) {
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
	
	@Override
	protected void paintFigure(Graphics g) {
		// extend the clip rect well beyond the current clip area
		g.getClip(clipRect);
		clipRect.expand(1000, 1000);
		g.setClip(clipRect);
		
		g.setAntialias(1);
		IPositionable p = (IPositionable) editable;
		g.translate((float)(p.getX() * scale), (float)(p.getY() * scale));
		
		g.setLineStyle(1);
		PointList pl = new PointList();
		// The loop starts at pair 1, so the position pair is left out of the polygon.
		for (int i = 1; i < points.length/2; i++) {
			pl.addPoint(new PrecisionPoint(points[2 * i], points[2 * i + 1]));
		}
		g.fillPolygon(pl);
		g.drawPolygon(pl);
	}

	@Override
	public Point getPosition() {
		double r = getRadius();
		double h = getHeight();
		points[0] = 0;
		points[1] = r;
		points[2] = 4;
		points[3] = r;
		points[4] = 0;
		points[5] = r + h;
		points[6] = -4;
		points[7] = r;
		Utilities.rotatePoints(points, getRotation(), 0, 0);
		
		IPositionable p = (IPositionable) editable;
		position.setPreciseX(p.getX() * scale + points[0]);
		position.setPreciseY(p.getY() * scale + points[1]);
		
		return position;
	} 
		
	protected float getRotation() {
		return -90.0f + ((IRotatable)editable).getRotation();
	}
	
	protected double getHeight() {
		return 7;
	}
	
	protected double getRadius() {
		return 12;
	}
	
	@Override
	public Rectangle getBounds() {
		getPosition();
		// Bounds are a square twice the radius wide, centred on the point on the circle. With
		// radius 12 it is 24 wide.
		bounds.x = (int)(position.x - getRadius());
		bounds.y = (int)(position.y - getRadius());
		bounds.width = (int) (getRadius() * 2);
		bounds.height = (int)(getRadius() * 2);
		return bounds;
	}
	
	@Override
	public boolean containsPoint(int x, int y, int tolerance) {
		getBounds();
		IPositionable p = (IPositionable) editable;
		// Only points within 3 pixels plus the tolerance of the point on the circle count as hits,
		// not the whole bounds. getBounds runs first so that points holds the current rotation.
		final double dist = Math.hypot(x - (int)(p.getX() * scale + points[0]), y - (int)(p.getY() * scale + points[1]));
		return dist < 3 + tolerance;
	}
}
