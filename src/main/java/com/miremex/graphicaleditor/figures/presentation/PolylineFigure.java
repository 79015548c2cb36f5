/*
 * Draws a model polyline or polygon from a cached path, and hit-tests its segments and, when
 * filled, its interior. update rebuilds the path from the point list in local coordinates. It also
 * computes bounds from those points rotated and moved to the polyline's position. paintFigure only
 * translates before filling and stroking that path, so update must run first. containsPoint maps
 * the query point back into the local frame before testing, and the native path is freed on the
 * next update or on dispose.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditablePolyline;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

/**
 * The figure for the model polyline
 */
public class PolylineFigure extends AbstractShapeFigure {

	private static final Set<String> RELEVANT_PROPERTIES_POLYLINE = Utilities.createHashSet("x", "y", "pointlist changed", "Line Width", "Line Color", "Line Style", "Fill Color", "Polyline closed", "Shape Draw Mode");

	private Polyline polyline;

	/**
	 * Native path rebuilt by each update; null until the first one.
	 */
	private Path path;

	public PolylineFigure(Polyline polyline) {
		super(polyline);
		this.polyline = polyline;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES_POLYLINE;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.setAntialias(SWT.ON);
		g.translate((float)polyline.getX(), (float)polyline.getY());

		if (polyline.getFillMaterial() != null) {
			g.setBackgroundPattern(Utilities.getPatternForMaterial(polyline.getFillMaterial(),getAlpha()));
			g.fillPath(path);
		} else if (fillColor != null) {
			g.setBackgroundColor(fillColor);
			g.setAlpha(fillColorAlpha);
			g.fillPath(path);
		}

		g.setLineAttributes(new LineAttributes((float)polyline.getLineWidth()));

		if (polyline.getLineMaterial() != null) {
			// Bevel joins are used for material outlines and for colored outlines in 3D draw mode.
			g.setLineJoin(SWT.JOIN_BEVEL);
			g.setForegroundPattern(Utilities.getPatternForMaterial(polyline.getLineMaterial(), getAlpha()));
			g.drawPath(path);
		} else if (lineColor != null) {
			Utilities.applyLineStyle(g, polyline.getLineStyle(), polyline.getLineWidth());
			if (polyline.getDrawMode().isShowIn3D()) {
				g.setLineJoin(SWT.JOIN_BEVEL);
			}
			g.setForegroundColor(lineColor);
			g.setAlpha(lineColorAlpha);

			g.drawPath(path);
			Utilities.dropLineStyle(g);
		}
	}

	@Override
	public void update() {
		// Padding of twice the line width when there is an outline color, else none.
		double gap = polyline.getLineColor() == null ? 0 : (polyline.getLineWidth() * 4) / 2;
		// During the loop, x and y hold the running minimum and width and height the running
		// maximum, seeded with extreme values so the first point replaces them.
		bounds.setPreciseBounds(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
		path = new Path(Display.getCurrent());

		double sin = 0, cos = 1;

		EditablePolyline poly = new EditablePolyline(polyline);

		double angle = poly.getRotation();

		boolean isRotation = angle != 0;
		if (isRotation) {
			angle = Math.toRadians(angle);
			sin = Math.sin(angle);
			cos = Math.cos(angle);
		}

		PointList points = polyline.getPointList();
		PrecisionPoint p0 = new PrecisionPoint();
		// The path gets the raw local point; only the bounds copy is rotated and translated
		// afterwards.
		for (int i = 0; i < points.size(); i++) {
			points.getPoint(p0, i);
			if (i == 0) {
				path.moveTo((float)p0.preciseX(), (float)p0.preciseY());
			} else {
				path.lineTo((float)p0.preciseX(), (float)p0.preciseY());
			}

			if (isRotation) {
				// Rotates about the local origin by the polyline's angle.
				p0.setPreciseLocation(cos * p0.preciseX() - sin * p0.preciseY(), cos * p0.preciseY() + sin * p0.preciseX());
			}
			p0.translate(new PrecisionPoint(poly.getX(), poly.getY()));

			if (p0.preciseX() < bounds.preciseX()) {
				bounds.setPreciseX(p0.preciseX());
			}

			if (p0.preciseX() > bounds.preciseWidth()) {
				bounds.setPreciseWidth(p0.preciseX());
			}
			if (p0.preciseY() < bounds.preciseY()) {
				bounds.setPreciseY(p0.preciseY());
			}
			if (p0.preciseY() > bounds.preciseHeight()) {
				bounds.setPreciseHeight(p0.preciseY());
			}
		}

		// Closing adds a segment back to the first point.
		if (polyline.isClosed()) {
			path.close();
		}

		// Turns the maximum into a size and pads by gap. E.g. x from 10 to 50 with line width 1
		// (gap 2) gives x 8 and width 50-10+4+1 = 45.
		bounds.setPreciseSize(bounds.preciseWidth() - bounds.preciseX() + gap * 2 + 1, bounds.preciseHeight() - bounds.preciseY() + gap * 2 + 1);
		bounds.setPreciseLocation(bounds.preciseX() - gap, bounds.preciseY() - gap);
		createFillColor(polyline.getFillColor());
		createLineColor(polyline.getLineColor());
	}

	@Override
	public boolean containsPoint(double x, double y, int threshold) {
		// The margin is truncated to whole pixels.
		int margin = (int)(threshold + polyline.getLineWidth() / 2);

		PointList points = polyline.getPointList();

		EditablePolyline poly = new EditablePolyline(polyline);
		// Moves the query point into the polyline's unrotated local frame, matching the point
		// list.
		PrecisionPoint ppo = new PrecisionPoint(x - poly.getX(), y - poly.getY());
		PointGeometry.rotate(ppo, -poly.getRotation());

		// проверка попадания в линию
		if (polyline.getLineColor() != null) {
			PrecisionPoint p0 = new PrecisionPoint();
			PrecisionPoint p1 = new PrecisionPoint();
			int count = points.size();
			// A closed polyline gets one extra segment that wraps from the last point to the first
			// through the modulo; e.g. 4 points test 0-1, 1-2, 2-3 and 3-0.
			int newCount = polyline.isClosed() ? count + 1 : count;

			for (int i = 0; i < newCount - 1; i++) {
				points.getPoint(p0, i);
				points.getPoint(p1, (i + 1) % count);
				if (Utilities.segmentContainsPoint(ppo, p0, p1, margin)) {
					return true;
				}
			}
		}

		// проверка попадания внутрь фигуры
		if (polyline.getFillColor() == null && polyline.getFillMaterial() == null) {
			return false;
		} else {
			return points.polygonContainsPoint(ppo.x, ppo.y);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		if (path != null && !path.isDisposed()) {
			path.dispose();
		}
	}
}
