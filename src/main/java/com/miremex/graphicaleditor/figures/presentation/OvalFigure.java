/*
 * Draws a model oval around its center with a fill and an outline, and hit-tests it as an ellipse
 * band or area. update computes the rotated, padded bounds and refreshes the fill and line colors
 * that paintFigure and containsPoint read, so it must run before them.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

/**
 * The figure for the model oval
 */
public class OvalFigure extends AbstractShapeFigure {
	private static final Set<String> RELEVANT_PROPERTIES_OVAL = Utilities.createHashSet("x", "y", "Rotation", "Line Width", "Fill Color", "Line Color", "Circle", "Line Style", "Radius X", "Radius Y");

	private Oval oval;

	public OvalFigure(Oval oval) {
		super(oval);
		this.oval = oval;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.translate((float)oval.getX(), (float)oval.getY());
		g.rotate(Utilities.getFixed45Angle(oval.getRotation()));

		g.setAntialias(SWT.ON);

		// The arc spans 360 degrees in a box two radii wide and tall, centered on the translated
		// origin.
		Path path = new Path(Display.getCurrent());
		path.addArc(-(float)(oval.getRadiusX()), -(float)(getEffectiveRadiusY()), 2 * (float)(oval.getRadiusX()), 2 * (float)(getEffectiveRadiusY()), 0, 360);
		path.close();

		// A fill material outranks the fill color; with neither, the oval is left unfilled.
		if (oval.getFillMaterial() != null) {
			g.setBackgroundPattern(Utilities.getPatternForMaterial(oval.getFillMaterial(), this.getAlpha()));
			g.fillPath(path);
		} else if (fillColor != null) {
			g.setBackgroundColor(fillColor);
			g.setAlpha(fillColorAlpha);
			g.fillPath(path);
		}

		g.setLineAttributes(new LineAttributes((float)oval.getLineWidth()));
		// Line style is applied only for a colored outline, and it is dropped right after drawing.
		if (oval.getLineMaterial() != null) {
			g.setForegroundPattern(Utilities.getPatternForMaterial(oval.getLineMaterial(), this.getAlpha()));
			g.drawPath(path);
		} else if (lineColor != null) {
			Utilities.applyLineStyle(g, oval.getLineStyle(), oval.getLineWidth());
			g.setForegroundColor(lineColor);
			g.setAlpha(lineColorAlpha);
			g.drawPath(path);
			Utilities.dropLineStyle(g);
		}

		path.dispose();
	}

	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES_OVAL;
	}

	@Override
	public void update() {
		// Padding of half the line width, only when there is an outline color.
		double gapBetweenPointAndOval = oval.getLineColor() == null ? 0 : oval.getLineWidth() / 2;
		double l = oval.getX() - oval.getRadiusX() - gapBetweenPointAndOval;
		double r = oval.getX() + oval.getRadiusX() + gapBetweenPointAndOval;
		double t = oval.getY() - getEffectiveRadiusY() - gapBetweenPointAndOval;
		double b = oval.getY() + getEffectiveRadiusY() + gapBetweenPointAndOval;
		double[] pts = new double[] { l, t, r, t, r, b, l, b };
		// Corners are rotated about the center, so the bounds cover the rotated oval's box.
		Utilities.rotatePoints(pts, oval.getRotation(), oval.getX(), oval.getY());
		Utilities.convertToAbsolute(pts, oval.getGroup());

		Utilities.findBoundsOfPoints(bounds, pts);

		createFillColor(oval.getFillColor());
		createLineColor(oval.getLineColor());
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}

	@Override
	public boolean containsPoint(double x, double y, int threshold) {
		// Moves the point into the oval's frame: group-relative, centered, then rotated back.
		double[] m = new double[] {x, y};
		Utilities.convertToRelative(m, oval.getGroup());
		Utilities.translatePoints(m, -oval.getX(), -oval.getY());
		Utilities.rotatePoints(m, -oval.getRotation(), 0, 0);
		// Band half-width is the threshold alone for a filled oval without an outline, otherwise
		// half the line width plus the threshold.
		double gapBetweenPointAndLine = lineColor == null && (fillColor != null || oval.getFillMaterial() != null) ? threshold : oval.getLineWidth() / 2+threshold;

		double rx0 = Math.max(0, oval.getRadiusX() - gapBetweenPointAndLine);
		double ry0 = Math.max(0, getEffectiveRadiusY() - gapBetweenPointAndLine);

		double rx1 = oval.getRadiusX() + gapBetweenPointAndLine;
		double ry1 = getEffectiveRadiusY() + gapBetweenPointAndLine;

		// Squares the coordinates for the ellipse tests. Example: rx 10, ry 5, width 2, threshold
		// 0 give gap 1, an outer ellipse of 11x6 and an inner one of 9x4. (0,5) gives 25/36,
		// inside the outer, and 25/16, outside the inner, so it hits the ring; (0,0) is inside the
		// inner and misses unless the oval is filled.
		m[0] *= m[0];
		m[1] *= m[1];
		if (m[0]/(rx1*rx1) + m[1] / (ry1 * ry1) > 1) {
		    // outside
		    return false;
		} else if (fillColor == null && oval.getFillMaterial() == null && !(m[0] / (rx0 * rx0) + m[1] / (ry0 * ry0) > 1)){
		    return false;
		} else {
		    return true;
		}		
	}

	/**
	 * A circle uses the X radius for both axes, ignoring the stored Y radius.
	 */
	private double getEffectiveRadiusY() {
		if (oval.isCircle()) {
			return oval.getRadiusX();
		} else {
			return oval.getRadiusY();
		}
	}
}
