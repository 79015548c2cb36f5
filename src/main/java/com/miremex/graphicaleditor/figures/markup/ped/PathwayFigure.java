/*
 * Draws a pathway whose point list is read as consecutive triples: a centre point followed by two
 * side points. update computes bounds and builds polygonPoints, the outline that runs along the
 * first side points and back along the second. paintFigure and containsPoint both use that
 * outline, so update must have run first. Painting strokes a dashed centre line, cross lines
 * between each triple's side points, and a translucent grey fill of the outline.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class PathwayFigure extends AbstractShapeFigure {

	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
			"x",
			"y",
	    	"pointlist changed",
	    	"Line Color",
	    	"Shape Draw Mode"
	});
	
	private Pathway model;
	private PointList polygonPoints;
	
	public PathwayFigure(Pathway model) {
		super(model);
		this.model = model;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
	
	@Override
	public void update() {
		PointList pointlist = model.getPointList();
		Utilities.findBoundsOfPoints(bounds, pointlist);
		// The point list is relative to the model's x/y, so the bounds are moved to absolute
		// coordinates and padded by 5 on each side.
		bounds.translate(model.getX(), model.getY());
		bounds.expand(5, 5);
		// The outline stays in model-local coordinates; with three triples (points 0..8) it visits
		// 1, 4, 7, then 8, 5, 2.
		polygonPoints = new PointList();
		for (int i = 0; i < pointlist.size() / 3; i++) {
			polygonPoints.addPoint(pointlist.getPoint(3 * i + 1));
		}
		for (int i = pointlist.size() / 3 - 1; i >= 0; i--) {
			polygonPoints.addPoint(pointlist.getPoint(3 * i + 2));
		}
		createLineColor(model.getLineColor());
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.translate((float)model.getX(), (float)model.getY());
		PointList pnl = model.getPointList();
		PrecisionPoint[] p = new PrecisionPoint[6];
		for (int i = 0; i < p.length; ++i) {
			p[i] = new PrecisionPoint();
		}
		// Each step reads two adjacent triples into p[0..5]; with fewer than two triples no lines
		// are drawn.
		for (int i = 0; i < pnl.size() / 3 - 1; ++i) {
			for (int j = 0; j < p.length; ++j) {
				pnl.getPoint(p[j], 3 * i + j);
			}

			graphics.setForegroundColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			graphics.setAlpha(getAlpha());
			graphics.setLineStyle(SWT.LINE_CUSTOM);
			graphics.setLineDash(new int[]{5, 5});
			graphics.setLineWidth(1);
			// Dashed centre line from this triple's centre to the next one's.
			graphics.drawLine(p[0], p[3]);			
			if (lineColor != null) {
				graphics.setForegroundColor(lineColor);
			} else {
				// Red is used when the model has no line colour.
				graphics.setForegroundColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
			}
			graphics.setLineStyle(SWT.LINE_SOLID);
			graphics.setLineWidth(2);
			graphics.drawLine(p[1], p[2]);
			// Each step draws only its first triple's cross line, so the final triple's cross line
			// is added on the last step.
			if (i == pnl.size() / 3 - 2) {
				graphics.drawLine(p[4], p[5]);
			}
		}

		int maxFillAlpha = 70; 
		// Fill alpha is capped at 70, so an alpha of 255 fills at 70 while lower alphas are kept.
		int fillAlpha = Math.min(getAlpha(), maxFillAlpha);
		Color fillColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
		
		graphics.setAlpha(fillAlpha);
		graphics.setBackgroundColor(fillColor);
		graphics.fillPolygon(polygonPoints);
	}

	@Override
	public boolean containsPoint(double x, double y, int draggedAt) {
		// The query is made local by subtracting the model position, matching the frame of
		// polygonPoints; a point within the drag tolerance of the outline's border hits even if it
		// lies outside.
		PrecisionPoint point = new PrecisionPoint(x - model.getX(), y - model.getY());
		PrecisionPoint tangent = new PrecisionPoint();
		if (Utilities.polygonBorderContains(point, polygonPoints, tangent, draggedAt)) {
			return true;
		}
		return polygonPoints.polygonContainsPoint(point.x, point.y);
	}
}
