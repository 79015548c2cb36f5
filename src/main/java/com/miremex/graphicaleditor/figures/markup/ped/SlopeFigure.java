/*
 * Draws a slope's direction as an arrow from its start point to an end point, with a small circle
 * and anchor square at the start. update() takes the end either from Angle Z, as a fixed 15-unit
 * vector, or from dX/dY. It passes both points through convertToAbsolute with the parent area and
 * stores them in points, which paintFigure, the bounds and containsPoint all use. The line colour
 * comes from the parent area. zoomChanged clamps zoom to at least 1 before recomputing. A slope
 * also counts as ignored when its parent is.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class SlopeFigure extends AbstractShapeFigure implements ZoomListener {

	private Slope slope;
	private double zoom = 1;
	/**
	 * Start and end as {x1, y1, x2, y2} after convertToAbsolute; filled by update().
	 */
	double[] points = new double[4];
	
	public SlopeFigure(Slope slope) {
		super(slope);
		this.slope = slope;
	}
	
	private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[] { "x", "y", "Angle X", "Angle Z", "dX", 
		"dY", "Slope Type", "Rotation" });
	
	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES;
	}

	@Override
	protected void paintFigure(Graphics gr) {
		
		gr.setAntialias(SWT.ON);
		 	
		 // This 1/zoom scale cancels the multiplication by zoom applied to the points below, so
		 // only stroke widths and marker sizes shrink.
		 gr.scale(1 / zoom);
				
		 LineAttributes a = new LineAttributes(1, SWT.CAP_FLAT, SWT.JOIN_MITER);
		 gr.setLineAttributes(a);
		 
		 // When there is no colour, the graphics keep whatever foreground and alpha they already
		 // had.
		 if (lineColor != null) {
			 gr.setAlpha(lineColorAlpha);
			 gr.setForegroundColor(lineColor);
		 }
		 
		float x1 = (float)(points[0] * zoom);
		float y1 = (float)(points[1] * zoom);
		float x2 = (float)(points[2] * zoom);
		float y2 = (float)(points[3] * zoom);
		
		Path path = new Path(Display.getCurrent());	 
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);		 
		// The arrowhead goes into the same path, so a single drawPath strokes both the shaft and
		// the head.
		addArrowHead(path, new PrecisionPoint(x1, y1), new PrecisionPoint(x2, y2));
		gr.drawPath(path);
		path.dispose();
		
		double r = 6;
		// A 6-unit circle centred on the start point, filled and then outlined.
		PrecisionRectangle rect = new PrecisionRectangle(x1 - r / 2, y1 - r / 2, r, r);
		gr.fillOval(rect);
		gr.drawOval(rect);
				
		double size = 0.5;
		float off = (float)(0.5 / 1);
		// The translation to the start point is undone right after the anchor square, so it does
		// not leak into later drawing.
		gr.translate(x1 + off, y1 + off);
		gr.drawRectangle(new PrecisionRectangle(-size, -size, 2 * size, 2 * size));
		gr.translate(-x1 - off, -y1 - off);
		
		Utilities.dropLineStyle(gr);
	}

	/**
	 * Unlike the service line head, this one sits at p2: the side points are 3 units off p2 across
	 * the line and the tip is 5 units past p2. Example: p1=(0,0) and p2=(10,0) give the path
	 * (10,3) → (15,0) → (10,-3).
	 */
	private void addArrowHead(Path path, PrecisionPoint p1, PrecisionPoint p2) {		
		Vector line = new Vector(p1, p2);
		
		// draw an arrowhead
		Vector unit = PointGeometry.normalize(line);
		
		double arrowWidth = 3;				// how much head sticks out to the side on each side
		double arrowLength = 5;				// how much head extends beyond the line end
		
		PrecisionPoint tip = new PrecisionPoint(p2);			// tip of arrow
		PrecisionPoint t1 = new PrecisionPoint(p2);		
		t1.translate(-unit.y * arrowWidth, unit.x * arrowWidth);	// point on side of arrow
		PrecisionPoint t2 = new PrecisionPoint(p2);
		t2.translate(unit.y * arrowWidth, -unit.x * arrowWidth);
		tip.translate(unit.x * arrowLength, unit.y * arrowLength);
		
		path.moveTo((float)t1.preciseX(), (float)t1.preciseY());	// start at first side point
		path.lineTo((float)tip.preciseX(), (float)tip.preciseY());	// to the point
		path.lineTo((float)t2.preciseX(), (float)t2.preciseY());	// to the second side point
	}

	@Override
	public void update() {
		// Example: zoom 1 gives a margin of 7 and zoom 5 gives 3; since zoom is at least 1, the
		// margin never exceeds 7.
		int margin = (int)(5 / zoom) + 2;

		points[0] = slope.getX();
		points[1] = slope.getY();
		
		double dx = 0, dy = 0;
	
		// For angle slopes the end is 15 units from the start, whatever the dX/dY values; an Angle
		// Z of -90 means no turn, so the end is 15 units along -y.
		if (slope.getType() == SlopeTypeEnum.angle) {

			PrecisionPoint pt = new PrecisionPoint(0, -15);
			PointGeometry.rotatePoint(pt, (float)slope.getAngleZ() + 90);
			dx = pt.preciseX();
			dy = pt.preciseY();
		}
		else {
			dx = slope.getDX();
			dy = slope.getDY();
		}

		points[2] = slope.getX() + dx;
		points[3] = slope.getY() + dy;
		// The conversion runs after both points are set, so bounds and hit testing use the
		// converted coordinates.
		Utilities.convertToAbsolute(points, slope.getArea());
		Utilities.findBoundsOfPoints(bounds, points);
		bounds.x -= margin;
		bounds.y -= margin;
		bounds.width += 2 * margin;
		bounds.height += 2 * margin;
		
		AbstractAreaMarkup parent = slope.getArea();
		// Without a parent area the colour from the previous update is kept.
		if (parent != null)
			createLineColor(parent.getLineColor());
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}

	@Override
	public boolean containsPoint(double x, double y, int sensitivity) {
		if (!bounds.getExpanded(sensitivity, sensitivity).contains(Utilities.doubleToInteger(x), Utilities.doubleToInteger(y)))
			return false;
		double a = points[2] - points[0];	// x direction
		double b = points[3] - points[1];	// y direction
		double c = points[0] * points[3] - points[2] * points[1];	// translation
		// This is the same squared distance to the infinite line as in the service line figure,
		// with the bounds check above keeping hits near the segment.
		double dist = (a * y - b * x + c) * (a * y - b * x + c) / (a * a + b * b);
		if (dist < sensitivity * sensitivity)
			return true;
		return false;
	}

	@Override
	public void zoomChanged(double zoom) {
		this.zoom = Math.max(1,  zoom);
		update();
	}
	
	@Override
	public boolean isIgnored() {
		// Ignoring the parent greys out its slope too, through the superclass colour handling.
		if (super.isIgnored() || ModelUtilities.isIgnored(slope.getParent()))
			return true;
		return false;
	}
	
}
