/*
 * Draws a PolygonNode as an open polyline or closed polygon, with an optional fill and outline,
 * each taken from a material pattern or else a color. update() rebuilds the cached SWT path in
 * node-local coordinates and computes bounds in model coordinates, so it must run before
 * paintFigure, which translates by the node position. containsPoint first checks the outline
 * segments within a tolerance, then the interior, but only when the shape is filled.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class PolygonNodeFigure extends AbstractShapeFigure {
	
	private static final Set<String> relevantProperties = 
			Utilities.createHashSet("x", "y", "pointlist changed",
					"Line Width", "Line Color", "Line Style",
					"Fill Color", "Polyline closed",
					"Shape Draw Mode");
	
	private PolygonNode node;
	/**
	 * Coordinates are relative to the node's x/y; this figure disposes the path in update() and
	 * dispose().
	 */
	private Path shapePath;	// Drawing
	
	public PolygonNodeFigure(PolygonNode node) {
		super(node);
		this.node = node;
	}
	
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
	
	@Override
	protected void paintFigure(Graphics g) {
		g.setAntialias(SWT.ON);
		g.translate((float) node.getX(), (float) node.getY());
		
		// A fill material takes precedence over the fill color.
		if (node.getFillMaterial() != null) {
			g.setBackgroundPattern(
					Utilities.getPatternForMaterial(node.getFillMaterial(), getAlpha()));
			g.fillPath(shapePath);
		} else if (fillColor != null) {
			g.setBackgroundColor(fillColor);
			g.setAlpha(fillColorAlpha);
			g.fillPath(shapePath);
		}
		g.setLineAttributes(new LineAttributes((float)getLineWidth()));
		// A line material is drawn without applying the line style; only the color branch applies
		// it and drops it afterwards.
		if (node.getLineMaterial() != null) {
			g.setLineJoin(SWT.JOIN_BEVEL);
			g.setForegroundPattern(
					Utilities.getPatternForMaterial(node.getLineMaterial(), getAlpha()));
			g.drawPath(shapePath);
		} else if (lineColor != null) {
			Utilities.applyLineStyle(g, getLineStyle(), getLineWidth());
			if (node.getDrawMode().isShowIn3D())
				g.setLineJoin(SWT.JOIN_BEVEL);
			g.setForegroundColor(lineColor);
			g.setAlpha(lineColorAlpha);
			g.drawPath(shapePath);
			Utilities.dropLineStyle(g);
		}
	}
	
	private EnumLineStyle getLineStyle() {
		return node.getLineStyle();
	}
	
	private double getLineWidth() {
		return node.getLineWidth();
	}
	
	@Override
	public void update() {
		// Margin of twice the line width when an outline is drawn (width 3 gives 6), otherwise 0.
		double borderWidth = node.getLineColor() == null ? 0 : getLineWidth() * 4 / 2.0;
		// While looping, x/y hold the running minimum and width/height the running maximum; the
		// extreme seeds make the first point replace them.
		bounds.setPreciseBounds(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
		
		if (shapePath != null && !shapePath.isDisposed()) {
			shapePath.dispose();
		}
		
		shapePath = new Path(Display.getCurrent());
		
		PointList pointList = node.getPointList();
		
		PrecisionPoint pt = new PrecisionPoint();
		for (int i = 0; i < pointList.size(); i++) {
			pointList.getPoint(pt, i);
			if (i == 0) {
				shapePath.moveTo((float)pt.preciseX(), (float)pt.preciseY());
			} else {
				shapePath.lineTo((float)pt.preciseX(), (float)pt.preciseY());
			}
			// Translated only after being added to the path, so the path stays local while the
			// bounds are in model coordinates.
			pt.translate(node.getX(), node.getY());
			if (pt.preciseX() < bounds.preciseX()) {
				bounds.setPreciseX(pt.preciseX());
			}
			if (pt.preciseX() > bounds.preciseWidth()) {
				bounds.setPreciseWidth(pt.preciseX());
			}
			if (pt.preciseY() < bounds.preciseY()) {
				bounds.setPreciseY(pt.preciseY());
			}
			if (pt.preciseY() > bounds.preciseHeight()) {
				bounds.setPreciseHeight(pt.preciseY());
			}
		}
		if (this.node.isClosed()) {
			shapePath.close();
		}
		
		// Turns the max values into a size, with the margin on both sides plus 1. Points (0,0) and
		// (10,5) at node (100,50) with line width 1 (margin 2) give location (98,48) and size
		// 15×10.
		bounds.setPreciseSize(bounds.preciseWidth() - bounds.preciseX() + 2 * borderWidth + 1, 
				bounds.preciseHeight() - bounds.preciseY() + 2 * borderWidth + 1);
		bounds.setPreciseLocation(bounds.preciseX() - borderWidth, bounds.preciseY() - borderWidth);
		
		createFillColor(this.node.getFillColor());
		createLineColor(this.node.getLineColor());
	}
	
	@Override
	public boolean containsPoint(double x, double y, int r2) {
		
		// Tolerance is r2 plus half the line width, truncated to an int.
		int lineBorderWidth = (int) (r2 + getLineWidth() / 2.0);
		PointList pointList = node.getPointList();
		PrecisionPoint pt = new PrecisionPoint(x - node.getX(), y - node.getY());
		
		if (this.node.getLineColor() != null) {
			PrecisionPoint p1 = new PrecisionPoint();
			PrecisionPoint p2 = new PrecisionPoint();
			int alPoints = pointList.size();
			// A closed shape checks one extra segment, from the last point back to the first,
			// through the modulo below.
			if (this.node.isClosed()) {
				alPoints++;
			}
			for (int i = 0; i < alPoints - 1; i++) {
				pointList.getPoint(p1, i);
				pointList.getPoint(p2, (i + 1) % pointList.size());

				if (Utilities.segmentContainsPoint(pt, p1, p2, lineBorderWidth)) {
					return true;
				}
			}
		}
		
		// The interior counts as a hit only when there is a fill color or a fill material.
		if (this.node.getFillColor() != null || this.node.getFillMaterial() != null) {
			return pointList.polygonContainsPoint(pt.x, pt.y);
		}
	
		return false;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		Utilities.dispose(shapePath);
	}
}
