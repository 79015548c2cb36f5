/*
 * Draws a service line as a straight segment from the element's x/y to x+dX, y+dY, with a small
 * arrowhead beyond each end in its own queue colour. update() rebuilds the three colours, fills
 * the shared points array with the endpoints in model coordinates and grows bounds by a margin
 * that depends on zoom. containsPoint reads that array, so hit testing reflects the last update().
 * zoomChanged stores the zoom and reruns update(). paintFigure scales the graphics by 1/zoom and
 * multiplies coordinates by zoom, so positions cancel out while stroke widths and arrowhead sizes,
 * which are not multiplied, shrink by 1/zoom.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class ServiceLineFigure extends AbstractShapeFigure implements ZoomListener {

	private ServiceLine line;
	private Color queueColor;
	private Color reverseQueueColor;
	/**
	 * Drawing alpha for the forward arrowhead, 0–255: the colour's own alpha weighted by the
	 * figure alpha, set in createQueueColor.
	 */
	private int queueAlpha;
	private int reverseQueueAlpha; 
	/**
	 * Stays 1 until zoomChanged is called; read by both paintFigure and update().
	 */
	private double zoom = 1;

	/**
	 * Endpoints as {x1, y1, x2, y2} in model coordinates, without zoom; written by update() and
	 * read by containsPoint.
	 */
	double[] points = new double[4];

	public ServiceLineFigure(ServiceLine line) {
		super(line);
		this.line = line;
	}

	private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[] { "x", "y", "dX", "dY", 
		"Path bidirection", "Rotation" });
	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES;
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		
		// With no line colour nothing is drawn, including both arrowheads.
		if (lineColor != null)  {
		
			graphics.scale(1 / zoom);

			graphics.setAntialias(SWT.ON);
			LineAttributes attributes = new LineAttributes(2);
			attributes.join = SWT.JOIN_MITER;
			graphics.setLineAttributes(attributes);

			if (lineColor != null) {
				graphics.setForegroundColor(lineColor);
				graphics.setAlpha(lineColorAlpha);
			}
			
			// Paths hold native SWT resources, so each one is disposed right after it is drawn.
			Path path = new Path(Display.getCurrent());
			double startX = line.getX() * zoom;
			double startY = line.getY() * zoom;
			
			path.moveTo((float)startX, (float)startY);
			
			double dx = line.getDX() * zoom;
			double dy = line.getDY() * zoom;
			
			path.lineTo((float)(startX + dx), (float)(startY + dy));
			
			// Endpoints in zoomed units, kept to place the arrowheads after the line path is
			// disposed.
			PrecisionPoint p1 = new PrecisionPoint(startX, startY);
			PrecisionPoint p2 = new PrecisionPoint(startX + dx, startY + dy);
			graphics.drawPath(path);
			path.dispose();
			
			// The forward head lies past the start point and points toward it; it is skipped when
			// the model gives no queue colour.
			if (queueColor != null) {
				// The width stays 1 for the reverse arrowhead as well, since it is not reset in
				// between.
				graphics.setLineWidth(1);
				Path path2 = new Path(null);
				addArrowHead(path2, p1, p2);
				graphics.setForegroundColor(queueColor);
				graphics.setAlpha(queueAlpha);
				graphics.drawPath(path2);
				path2.dispose();
			}
			
			// The reverse head uses swapped endpoints, so it sits past the end point and points
			// back toward it.
			if (line.isBidirectional() && reverseQueueColor != null) {
				Path path2 = new Path(null);
				addArrowHead(path2, p2, p1);
				graphics.setForegroundColor(reverseQueueColor);
				graphics.setAlpha(reverseQueueAlpha);
				graphics.drawPath(path2);
				path2.dispose();
			}
		}
	}
	
	/**
	 * Appends an open chevron on the extension of the line beyond p1, facing p1: tip 5 units
	 * before p1, base 10 units before, sides 3 units off the axis. Example: p1=(0,0) and p2=(10,0)
	 * give unit (1,0), tip (-5,0), base (-10,0), and the path runs (-10,3) → (-5,0) → (-10,-3).
	 */
	private void addArrowHead(Path path, PrecisionPoint p1, PrecisionPoint p2) {		
		Vector line = new Vector(p1, p2);
		
		// draw an arrowhead
		Vector unit = PointGeometry.normalize(line);
		
		double arrowWidth = 3;				// how much head sticks out to the side on each side
		double arrowLength = 5;				// how much head extends from tip back toward tail
		double arrowDistanceToEdge = 5;		// how far head tip is from shape edge
		
		PrecisionPoint tip = new PrecisionPoint(p1);
		tip.translate(-unit.x * arrowDistanceToEdge, -unit.y * arrowDistanceToEdge);	// tip of arrow
		PrecisionPoint loc = new PrecisionPoint(p1);
		loc.translate(-unit.x * (arrowDistanceToEdge + arrowLength), -unit.y * (arrowDistanceToEdge + arrowLength));	// base of arrow
		PrecisionPoint t1 = new PrecisionPoint(loc);		
		t1.translate(-unit.y * arrowWidth, unit.x * arrowWidth);	// point on side of arrow
		PrecisionPoint t2 = new PrecisionPoint(loc);
		t2.translate(unit.y * arrowWidth, -unit.x * arrowWidth);
		
		path.moveTo((float)t1.preciseX(), (float)t1.preciseY());	// start at first side point
		path.lineTo((float)tip.preciseX(), (float)tip.preciseY());	// to the point
		path.lineTo((float)t2.preciseX(), (float)t2.preciseY());	// to the second side point
	}

	
	@Override
	public void update() {
	
		// Each create call disposes the colour it replaces, so repeated updates do not pile up SWT
		// colours.
		createQueueColor(Utilities.getQueueCololr(line));
		createReversereverseQueueColor(Utilities.getReverseQueueCololr(line));
		createLineColor(Utilities.getLineColor(line));
		
		// The 22-unit margin is divided by zoom so it covers the arrowheads, which shrink with
		// zoom; at zoom 2 the bounds grow by 11 on every side.
		double arrowLength = (5 + 2 + 5 + 5 + 5);	// dimensions of arrow + some extra for margin
		double margin = arrowLength / zoom;
		
		points[0] = line.getX();
		points[1] = line.getY();
		points[2] = line.getX() + line.getDX();
		points[3] = line.getY() + line.getDY();

		// Bounds are first set to the box around both endpoints, then widened by the margin below.
		Utilities.findBoundsOfPoints(bounds, points);
		
		bounds.x -= margin;
		bounds.y -= margin;
		bounds.width += 2 * margin;
		bounds.height += 2 * margin;
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}

	@Override
	public boolean containsPoint(double x, double y, int sensitivity) {
		// A cheap box test, with the box grown by sensitivity, comes before the line distance
		// test.
		if (!bounds.getExpanded(sensitivity, sensitivity).contains(Utilities.doubleToInteger(x),  Utilities.doubleToInteger(y)))
			return false;
		double a = points[2] - points[0];	// x direction
		double b = points[3] - points[1];	// y direction
		double c = points[0] * points[3] - points[2] * points[1];	// translation
		// This is the squared perpendicular distance to the line through both endpoints, so it is
		// compared with sensitivity squared. Example: endpoints (0,0) and (10,0) give a=10, b=0,
		// c=0; the point (5,2) gives 400/100=4, which is below 9 when sensitivity is 3.
		double dist = (a * y - b * x + c) * (a * y - b * x + c) / (a * a + b * b);
		if (dist < sensitivity * sensitivity)
			return true;
		return false;
	}

	
	@Override
	public void dispose() {
		super.dispose();
		// The two queue colours are created by this class, so they are released here after the
		// superclass has cleaned up.
		Utilities.dispose(queueColor);
		Utilities.dispose(reverseQueueColor);
	}

	/**
	 * Replaces the forward colour from a packed integer, first disposing the old colour if it is
	 * still live. The colour is greyed when the figure is ignored. Alpha is the colour's alpha
	 * times the figure alpha over 255: a colour alpha of 128 with a figure alpha of 128 gives 64.
	 * A null argument leaves no colour, and the forward arrowhead is not drawn.
	 */
	protected void createQueueColor(Integer queueColor) {
		if (this.queueColor != null && !this.queueColor.isDisposed())
			this.queueColor.dispose();
		if (queueColor != null) {
			int colorRGB = queueColor;
			if (isIgnored())
				colorRGB = com.miremex.graphics3d.Utilities.rgb2grayscale(queueColor);
			this.queueColor = Utilities.createSWTColor(colorRGB);
			queueAlpha = Utilities.getAlphaOfColor(colorRGB);
			queueAlpha = (int)(1. * queueAlpha * getAlpha() / 255);
		}
		else 
			this.queueColor = null;
	}
	
	/**
	 * Same steps as createQueueColor, applied to the reverse arrowhead's colour and alpha.
	 */
	protected void createReversereverseQueueColor(Integer reverseQueueColor) {
		if (this.reverseQueueColor != null && !this.reverseQueueColor.isDisposed())
			this.reverseQueueColor.dispose();
		if (reverseQueueColor != null) {
			int colorRGB = reverseQueueColor;
			if (isIgnored())
				colorRGB = com.miremex.graphics3d.Utilities.rgb2grayscale(reverseQueueColor);
			this.reverseQueueColor = Utilities.createSWTColor(colorRGB);
			reverseQueueAlpha = Utilities.getAlphaOfColor(colorRGB);
			reverseQueueAlpha = (int)(1. * reverseQueueAlpha * getAlpha() / 255);
		}
		else 
			this.reverseQueueColor = null;
	}

	@Override
	public void zoomChanged(double zoom) {
		// Zoom is stored without clamping here, and update() is rerun because the bounds margin
		// depends on it.
		this.zoom = zoom;
		update();
	}
	
}
