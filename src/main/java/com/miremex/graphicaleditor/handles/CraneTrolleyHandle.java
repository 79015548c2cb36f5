/*
 * Places a square handle on the crane's jib at the trolley distance, turned with the jib angle,
 * and starts a trolley drag operation. getBounds computes the rotated square's corners, stores
 * them in outline and derives the bounds from them. It must therefore run before paintFigure or
 * containsPoint, which both use outline. The cursor follows the direction of the jib.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.CraneTrolleyOperation;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Geometry;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class CraneTrolleyHandle extends AbstractDiamondHandle {

	private EditableCrane crane;
	private PrecisionPointList outline = new PrecisionPointList();
	
	public CraneTrolleyHandle(EditableCrane crane) {
		this.crane = crane;
	}

	@Override
	public Point getPosition() {
		position.setPreciseLocation(crane.getTrolletLocation(), 0.0);
		PointGeometry.rotatePoint(position, (float)crane.getModel().getJibAngle() + crane.getRotation());
		position.translate(crane.getX(), crane.getY());
		position.performScale(scale);
		return position;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return CraneTrolleyOperation.class;
	}
	
	@Override
	protected int getHandleSize() {
		// The handle grows with the crane's scaled height but never drops below 4 pixels.
		return (int) Math.max( 4, scale *  crane.getHeight()  );
	}
	
	@Override
	protected void paintFigure(Graphics g) {
		// Antialiasing is switched on only when the jib angle is not a multiple of 90, that is,
		// when the square's edges do not run along the axes.
		if (!PointGeometry.isZero(crane.getModel().getJibAngle()%90.0))
		g.setAntialias(1);
		g.fillPolygon(this.outline);
		g.drawPolygon(this.outline);
	}
	
	@Override
	public Rectangle getBounds() {
		getPosition();
		double s = getHandleSize() + 3;
		double w = s / 2.0;
		double[] pts = PointGeometry.rectanglePoints(s, s);
		// Corners are rotated about the square's own centre at w, w, then shifted so that this
		// centre lands on position.
		Utilities.rotatePoints(pts, (float)crane.getModel().getJibAngle(), w, w);
		Utilities.translatePoints(pts, position.x-w, position.y-w);
		Utilities.findBoundsOfPoints(bounds, pts);
		bounds.expand(3, 3);
		outline.removeAllPoints();
		for (int i = 0; i < pts.length/2; i++) outline.addPoint(pts[2 * i], pts[2 * i + 1]);
		return bounds;
	}
	
	@Override
	public Cursor getCursor() {
		// The angle is shifted by 90 degrees and wrapped into -180 to 180, and then one of eight
		// resize cursors is picked per 45-degree sector. For example, a jib angle of 0 gives 90,
		// which falls in the east sector.
		double angle = crane.getModel().getJibAngle()+90.0;
		if (angle>180) angle -= 360;
		if (angle <-180) angle += 360;
		
		Cursor c;
		if (angle<-180.0/8*7) c = MireMexCursors.GE_SIZES;
		else if (angle<-180.0/8*5) c = MireMexCursors.GE_SIZESW;
		else if (angle<-180.0/8*3) c = MireMexCursors.GE_SIZEW;
		else if (angle<-180.0/8) c = MireMexCursors.GE_SIZENW;
		else if (angle<180.0/8) c = MireMexCursors.GE_SIZEN;
		else if (angle<180.0/8*3) c = MireMexCursors.GE_SIZENE;
		else if (angle<180.0/8*5) c = MireMexCursors.GE_SIZEE;
		else if (angle<180.0/8*7) c = MireMexCursors.GE_SIZESE;
		else  c = MireMexCursors.GE_SIZES;  
		return c;
	}
	
	@Override
	public boolean containsPoint(int x, int y, int tolerance) {
		return Geometry.polygonContainsPoint(outline, x, y);		
	}
}
