/*
 * Draws a level gate as a two-pixel line from (x, y) to (x + dX, y + dY), with a mark at each end
 * and a small dot beside the start. update caches both endpoints and the bounds, which
 * containsPoint uses for its hit test, so update has to run after the position or colour changes.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class LevelGateFigure extends AbstractFigure {

	private LevelGate levelGate;

	/**
	 * Endpoints stored as x1, y1, x2, y2, filled by update.
	 */
	double[] endpoints = new double[4];

	private FigureColor color = new FigureColor();

	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
				"x", "y",
				"dX", "dY",
				"Line Color",
		}
	);

	public LevelGateFigure(LevelGate node) {
		super(node);
		levelGate = node;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected void paintFigure(Graphics g) {
		if (color.isVisible()) {
			color.setForeground(g);
			color.setBackground(g);
			g.setAntialias(SWT.ON);

			PrecisionPoint a = new PrecisionPoint(levelGate.getX(), levelGate.getY());
			PrecisionPoint b = new PrecisionPoint(levelGate.getX() + levelGate.getDX(),
					levelGate.getY() + levelGate.getDY());

			Vector va = PointGeometry.getDirection(a, b);
			Vector vb = PointGeometry.getNormal(a, b, 1);

			g.setLineStyle(Graphics.LINE_SOLID);

			g.setLineWidth(2);
			Path line = new Path(null);
			DrawUtilities.pathMoveTo(line, a);
			DrawUtilities.pathLineTo(line, b);
			g.drawPath(line);
			line.dispose();

			g.setLineWidth(2);
			g.setLineStyle(Graphics.LINE_SOLID);
			Path chevrons = new Path(null);
			double mark = 4;
			DrawUtilities.addMark(chevrons, a, b, mark);
			DrawUtilities.addMark(chevrons, b, a, mark);
			g.drawPath(chevrons);
			chevrons.dispose();

			g.setLineWidth(1);
			double arrow = 4;
			// The dot lies 4 units along the normal and then 4 along the direction from the start,
			// with radius 1.
			PrecisionPoint a2 = PointGeometry.moveAlong(new PrecisionPoint(a), vb, arrow);
			PrecisionPoint a3 = PointGeometry.moveAlong(new PrecisionPoint(a2), va, 4.0);
			Path dot = new Path(null);
			DrawUtilities.addOval(dot, a3, 1.0);
			g.fillPath(dot);
			g.drawPath(dot);
			dot.dispose();
		}
	}

	@Override
	public void update() {
		color.createColor(this, levelGate.getLineColor(), null);

		double buf = 7; // 7 pixels around the bounds

		endpoints[0] = levelGate.getX();
		endpoints[1] = levelGate.getY();
		endpoints[2] = levelGate.getX() + levelGate.getDX();
		endpoints[3] = levelGate.getY() + levelGate.getDY();

		Utilities.findBoundsOfPoints(bounds, endpoints);
		bounds.expand(buf, buf);
	}

	@Override
	public boolean containsPoint(double x, double y, int delta) {
		// Points outside the bounds grown by delta are rejected first, which also limits hits to
		// near the segment rather than its whole infinite line.
		if (!bounds.getExpanded(delta, delta).contains(
				Utilities.doubleToInteger(x), Utilities.doubleToInteger(y)))
			return false;

		double a = endpoints[2] - endpoints[0];
		double b = endpoints[3] - endpoints[1];
		// d squared over the squared length is the squared perpendicular distance: for
		// (0,0)-(10,0), d is 10y and d2 is y squared, so y 3 with delta 5 hits because 9 < 25. A
		// zero-length gate gives 0/0, which is NaN and never hits.
		double d = a * y - b * x + (endpoints[0] * endpoints[3] - endpoints[2] * endpoints[1]);
		double d2 = d * d / (a * a + b * b);
		if (d2 < delta * delta)
			return true;

		return false;
	}

}
