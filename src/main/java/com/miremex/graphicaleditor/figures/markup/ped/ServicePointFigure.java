/*
 * Draws a service point as a radius-3 circle with a tiny anchor square, four axis tick marks out
 * to TICK_END and a chevron STEM_LENGTH from the centre, turned by the element's rotation. Bounds
 * are a 40-unit square centred on x/y and divided by the zoom; zoomChanged clamps zoom to at least
 * 1, so the square is never larger than 40. containsPoint moves the query into the element's
 * rotated frame and tests it against the tick circle and the arrowhead.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;

public class ServicePointFigure extends AbstractShapeFigure implements ZoomListener {

	private ServicePoint servicePoint;
	/**
	 * Outer end of the tick marks, and also the hit radius around the centre.
	 */
	private static int TICK_END = 7;
	/**
	 * Distance from the centre to the chevron apex in the rotated frame, shared by painting and
	 * hit testing.
	 */
	private static int STEM_LENGTH = 12;
	private double zoom = 1;

	public ServicePointFigure(ServicePoint servicePoint) {
		super(servicePoint);
		this.servicePoint = servicePoint;
	}

	private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[] { "x", "y", "Rotation"} );
	
	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES;
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {

		if (lineColor != null) {
		
			// move to element coordinates
			graphics.translate((float)servicePoint.getX(), (float)servicePoint.getY());
			// Scaling after translating shrinks the symbol about the element position while the
			// position itself stays fixed.
			graphics.scale(1 / zoom);
			
			graphics.setAntialias(SWT.ON);
			graphics.setLineWidthFloat(1);
			
			graphics.setBackgroundColor(ColorConstants.white);		
			graphics.setForegroundColor(lineColor);		
			graphics.setAlpha(lineColorAlpha);
			
			// draw base shape
			int r = 3;
			graphics.drawOval(-r, -r, 2*r, 2*r);
			
			// draw anchor point
			double size = 0.5;
			float off = (float)(0.5 / 1);
			// The half-unit shift applies only to the anchor square and is undone at once, so
			// later strokes are not moved.
			graphics.translate(off, off);
			graphics.drawRectangle(new PrecisionRectangle(-size, -size, 2 * size, 2 * size));
			graphics.translate(-off, -off);
			
			// draw rotation
			
			float rotate = -90 + (float)servicePoint.getRotation();
			// Ticks run from 4 to 7 on each axis, leaving a gap outside the radius-3 circle.
			int sr = 4, lr = TICK_END;
			
			graphics.drawLine(sr, 0, lr, 0);
			graphics.drawLine(-sr, 0, -lr, 0);			
			graphics.drawLine(0, -sr, 0, -lr);
			graphics.drawLine(0, sr, 0, lr);
			
			// draw arrow
			graphics.rotate(rotate);
			graphics.translate(0, -STEM_LENGTH);
			
			int gx = 3;
			int gy = 5;
			// The apex lies on the stem axis and the arms reach 5 units farther out, so the
			// chevron points back toward the centre.
			graphics.drawPolyline(new int[] {-gx, -gy, 0, 0, gx, -gy});		
		}
	}

	@Override
	public void update() {
		
		createLineColor(Utilities.getLineColor(servicePoint));

		double scale = 1 / zoom;
		// Example: at zoom 2 the box is 20×20, centred on the element's x/y.
		double width = 40 * scale;
		double height = 40 * scale;
		
		bounds.x = (int)Math.round(servicePoint.getX() - width / 2);
		bounds.y = (int)Math.round(servicePoint.getY() - height / 2);
		bounds.width = (int)Math.floor(width);
		bounds.height = (int)Math.floor(height);
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}

	@Override
	public boolean containsPoint(double x, double y, int sensitivity) {
		double[] pt = new double[] { x, y };
		Utilities.translatePoints(pt, -servicePoint.getX(), -servicePoint.getY());
		// The query is translated to the element origin and rotated by -rotation-90 before both
		// distance tests.
		Utilities.rotatePoints(pt, -(float)servicePoint.getRotation() - 90, 0, 0);
		double dist = Math.sqrt(Math.pow(pt[0], 2) + Math.pow(pt[1], 2));
		double dist2 = Math.sqrt(Math.pow(pt[0], 2) + Math.pow(pt[1] + STEM_LENGTH, 2));
		// Example with sensitivity 0: a frame point (0,-10) is 10 from the centre, which is over
		// 7, but 2 from the apex at (0,-12), which is within 5, so it hits.
		if (dist <= TICK_END + sensitivity || dist2 <= 5 + sensitivity)
			return true;
		return false;
	}

	@Override
	public void zoomChanged(double zoom) {
		this.zoom = Math.max(1,  zoom);
		update();
	}
}
