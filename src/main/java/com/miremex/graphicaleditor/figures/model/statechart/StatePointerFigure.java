/*
 * Draws an initial-state pointer from the first to the second point of the model's point list,
 * both offset by the pointer's x/y. It shows a dot at the start, a line and an arrowhead at the
 * end, and it is red when there is no target. update() caches the translated start, end and
 * shortened arrow points and the line angle that paintFigure reads, so it must run before painting
 * because those fields start as null. An EntryPoint additionally gets a short bar across the
 * start. containsPoint recomputes from the model point list, testing distance along and across the
 * line.
 */
package com.miremex.graphicaleditor.figures.model.statechart;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class StatePointerFigure extends AbstractFigure {
	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "pointlist changed");

	private InitialStatePointer initialStatePointer;

	/**
	 * These four fields are written only by update and read by paintFigure.
	 */
	private Point startPoint;
	private Point endPoint;
	private Point arrowPoint;
	private float angleDegrees;

	public StatePointerFigure(InitialStatePointer initialStatePointer) {
		super(initialStatePointer);
		this.initialStatePointer = initialStatePointer;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidth(2);
		graphics.setLineStyle(SWT.LINE_SOLID);
		
		Color color = ColorConstants.black;
		if (initialStatePointer.getTarget() == null)
			color = ColorConstants.red;
		
		graphics.setForegroundColor(color);
		// The 2-unit line stops at arrowPoint, 10 units short of endPoint, leaving the final
		// stretch to the arrowhead polygon.
		graphics.drawLine(startPoint, arrowPoint);

		graphics.setLineWidth(1);
		graphics.setBackgroundColor(color);
		
		// Translations add up: first to the start point, later by end minus start to reach the end
		// point.
		graphics.translate(startPoint.x, startPoint.y);
		graphics.fillOval(-4, -4, 8, 8);
		
		if ((Object) initialStatePointer instanceof EntryPoint) {
			// After rotating by angle-90, local y runs along the line, so the 20x2 bar at y=-9
			// lies across the line just behind the dot; the second rotate undoes it.
			graphics.rotate(angleDegrees - 90);

			graphics.fillRectangle(-10, -9, 20, 2);
			
			graphics.rotate(90 - angleDegrees);
		}
		
		graphics.translate(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
		// Rotating by the line angle aligns TRANSITION_ARROW with the line at the end point.
		graphics.rotate(angleDegrees);
		graphics.fillPolygon(FigureConstants.TRANSITION_ARROW);
	}

	@Override
	public void update() {
		PointList points = initialStatePointer.getPointList();
		PrecisionPoint startPoint = new PrecisionPoint();
		PrecisionPoint endPoint = new PrecisionPoint();
		points.getPoint(startPoint, 0);
		points.getPoint(endPoint, 1);

		double shiftLength = 10;
		// A unit vector from start to end scaled by -10 points back toward the start; untranslated
		// points give the same direction.
		Vector shiftVector = PointGeometry.normalize(new Vector(startPoint, endPoint)).getMultiplied(-shiftLength);

		PrecisionPoint source = new PrecisionPoint(initialStatePointer.getX(), initialStatePointer.getY());

		// getPoint(int) returns a new Point, so translating it leaves the model's list unchanged.
		this.startPoint = points.getPoint(0);
		this.startPoint.translate(source);
		this.endPoint = points.getPoint(1);
		this.endPoint.translate(source);

		// A PrecisionPoint keeps the fractional part of the shift.
		this.arrowPoint = new PrecisionPoint(this.endPoint);
		this.arrowPoint.translate(shiftVector.x, shiftVector.y);

		// The box spanned by both points is grown by 10 on every side; points (0,0) and (30,40) at
		// pointer (100,100) give (90,90) with size 50x60.
		bounds.setPreciseBounds(Math.min(this.startPoint.preciseX(), this.endPoint.preciseX()) - shiftLength, Math.min(this.startPoint.preciseY(), this.endPoint.preciseY()) - shiftLength, Math.abs(this.startPoint.preciseX() - this.endPoint.preciseX()) + 2 * shiftLength, Math.abs(this.startPoint.preciseY() - this.endPoint.preciseY()) + 2 * shiftLength);

		// atan2 of dy over dx gives the angle in degrees; for dy 40 and dx 30 that is about 53.13.
		angleDegrees = (float) Math.toDegrees(Math.atan2(this.endPoint.preciseY() - this.startPoint.preciseY(), this.endPoint.preciseX() - this.startPoint.preciseX()));
	}
	
	@Override
	public boolean containsPoint(double x, double y, int aTolerance) {
		// Converts the query into point-list coordinates, then makes it relative to the first
		// point.
		x -= initialStatePointer.getX();
		y -= initialStatePointer.getY();
		PointList points = initialStatePointer.getPointList();
		Point beginPoint = points.getPoint(0);
		Point endPoint = points.getPoint(1);

		int xDiff = endPoint.x - beginPoint.x;
		int yDiff = endPoint.y - beginPoint.y;
		double distance = Math.sqrt(xDiff * xDiff + yDiff * yDiff);
		double normalXDiff = xDiff / distance;
		double normalYDiff = yDiff / distance;
		x -= beginPoint.x;
		y -= beginPoint.y;
		
		// The projection is the distance along the line, the perpendicular value the signed offset
		// across it, both truncated to int. With the line (0,0) to (30,40) and the point (15,22),
		// these are 26 and 1, so a tolerance of 3 hits.
		int projection = (int) (x * normalXDiff + y * normalYDiff);
		int perpendicular = (int) (y * normalXDiff - x * normalYDiff);
		
		// A hit needs the offset within (-tolerance, tolerance] and the projection within
		// (-tolerance, length+tolerance].
		return perpendicular <= aTolerance && perpendicular > -aTolerance && projection <= (int) distance + aTolerance && projection > -aTolerance;
	}
}
