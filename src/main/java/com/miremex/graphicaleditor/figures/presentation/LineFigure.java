/*
 * Draws a straight model line from a start point and a delta, and hit-tests it by distance to the
 * line. update stores both end points in absolute coordinates, pads the bounds and refreshes the
 * line color that paintFigure and containsPoint read, so it must run before them.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

/**
 * Figure for the model line
 */
public class LineFigure extends AbstractShapeFigure {
	private static final Set<String> RELEVANT_PROPERTIES_LINE = Utilities.createHashSet("x", "y", "dX", "dY", "Line Width", "Line Color", "Line Style");

	private Line line;

	/**
	 * End points x0, y0, x1, y1 in absolute coordinates, filled by update and read by
	 * containsPoint.
	 */
	double[] points = new double[4];

	public LineFigure(Line line) {
		super(line);
		this.line = line;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES_LINE;
	}

	@Override
	public void update() {
		// Padding is half the line width plus one pixel, or none when the line has no color and so
		// is not drawn.
		double gapBetweenPointAndLine = line.getLineColor() == null ? 0 : line.getLineWidth() / 2 + 1;
		points[0] = line.getX();
		points[1] = line.getY();
		points[2] = line.getX() + line.getDX();
		points[3] = line.getY() + line.getDY();

		Utilities.convertToAbsolute(points, line.getGroup());
		Utilities.findBoundsOfPoints(bounds, points);
		bounds.x -= gapBetweenPointAndLine;
		bounds.y -= gapBetweenPointAndLine;
		bounds.width += 2 * gapBetweenPointAndLine;
		bounds.height += 2 * gapBetweenPointAndLine;
		createLineColor(line.getLineColor());
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.setAntialias(SWT.ON);

		if (lineColor != null) {
			g.setLineAttributes(new LineAttributes((float)line.getLineWidth()));
			Utilities.applyLineStyle(g, line.getLineStyle(), line.getLineWidth());
			// A line material pattern takes precedence over the plain color and its alpha.
			if (line.getLineMaterial() != null) {
				g.setForegroundPattern(Utilities.getPatternForMaterial(line.getLineMaterial(), this.getAlpha()));
			} else {
				g.setForegroundColor(lineColor);
				g.setAlpha(lineColorAlpha);
			}
			Path path = new Path(Display.getCurrent());
			path.moveTo((float)line.getX(), (float)line.getY());
			path.lineTo((float)(line.getX() + line.getDX()), (float)(line.getY() + line.getDY()));
			g.drawPath(path);
			path.dispose();
		}
		Utilities.dropLineStyle(g);
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}

	@Override
	public boolean containsPoint(double x1, double y1, int threshold) {
		// Cheap reject against the bounds expanded by threshold, before the distance test.
		if (!bounds.getExpanded(threshold, threshold).contains(Utilities.doubleToInteger(x1), Utilities.doubleToInteger(y1)))
			return false;

		double margin = threshold + (line.getLineColor() == null ? 0 : line.getLineWidth() / 2 + 1);

		double dx = points[2] - points[0];
		double dy = points[3] - points[1];

		// Cross product equal to the perpendicular distance times the segment length. E.g. from
		// (0,0) to (10,0), point (5,2) gives s = 20 and 400/100 = 4, a distance of 2; with width 2
		// and threshold 0 the margin is 2, and 4 is not below 4, so no hit. A zero-length line
		// gives 0/0, and the comparison with NaN is false.
		double s = (dx) * y1 - (dy) * x1 + (points[0] * points[3] - points[2] * points[1]);

		if (s * s / (dx * dx + dy * dy) < margin * margin) {
			return true;
		}
		return false;
	}
}
