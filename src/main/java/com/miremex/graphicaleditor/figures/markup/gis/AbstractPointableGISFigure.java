/*
 * Base for GIS markup figures defined by a point list. update projects the model's points through
 * the enclosing GIS map when one exists, computes the bounds, and hides the figure when it lies
 * outside the map's bounds. Subclasses override drawShape and call drawLine, which sets the line
 * style, width and paint before delegating the geometry. getX and getY switch from model
 * coordinates to the map-derived location once a projection exists, so they depend on update
 * having run. Temporary figures draw in dark gray and ignore the material.
 */
package com.miremex.graphicaleditor.figures.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.util.GISUtils;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public abstract class AbstractPointableGISFigure<T extends AbstractPointableGIS> extends AbstractGISFigure<T> {

	/**
	 * These points are projected when a map exists, otherwise copied from the model; they are
	 * relative to getX and getY.
	 */
	protected PointList points = new PointList();
	/**
	 * Set when the points span less than 6 in width plus height, so a fixed-size oval is drawn in
	 * their place.
	 */
	protected boolean drawOval = false;
	protected Rectangle oval = new Rectangle(0, 0, 10, 10);
	/**
	 * Holds the absolute position of the map origin, used as this figure's offset once it is
	 * projected.
	 */
	protected PrecisionPoint gisLocation = new PrecisionPoint();

	public AbstractPointableGISFigure(T model) {
		super(model);
	}

	@Override
	public void update() {

		Integer lineRGB = model.getLineColor();
		if (isTempFigure()) {
			lineRGB = -12566464; // dark gray
		}
		createLineColor(lineRGB);

		PrecisionPointList pointList = (PrecisionPointList) model.getPointList();
		GISMap gisMap = getGISMap();
		if (gisMap != null) {
			Utilities.findPreciseBounds(gisBounds, gisMap);
			projection = GISUtils.createProjection(gisMap);
			// Only here does projection become non-null, which switches getX and getY to
			// gisLocation.
			points = GISUtils.getSimplifiedPointList(gisMap, projection, pointList, null);
			Utilities.convertToXY(points, projection);
			// Converting the map origin (0, 0) to absolute coordinates gives the offset for the
			// projected points.
			gisLocation.setLocation(0, 0);
			Utilities.convertToAbsolute(gisLocation, gisMap);
		} else {
			points = pointList.getCopy();
		}
		
		Utilities.findBoundsOfPoints(bounds, points);
		// E.g. a span of 2 by 3 sums to 5, so a 10x10 oval centred on the first point replaces the
		// bounds.
		drawOval = bounds.width + bounds.height < 6;
		if (drawOval) {
			Point p = points.getFirstPoint();
			oval.setLocation(p.x - oval.width/2, p.y - oval.height/2);
			bounds.setBounds(oval);
		}
		bounds.translate(getX(), getY());
		// The margin is 5 plus the line width, e.g. line width 3 gives 8 on each side.
		double b = 5 + model.getLineWidth();
		bounds.expand(b, b);
		
		boolean visible = gisBounds.contains(bounds) || bounds.contains(gisBounds) || bounds.intersects(gisBounds);
		setVisible(visible);
		// A hidden figure is collapsed to a zero-size rectangle at the map's corner so it covers
		// no area.
		if (!visible) {
			bounds.setBounds(gisBounds);
			bounds.setSize(0, 0);
		}
	}

	protected double getX() {
		double x = model.getX();
		if (projection != null) {
			x = gisLocation.preciseX();
		}
		return x;
	}

	protected double getY() {
		double y = model.getY();
		if (projection != null) {
			y = gisLocation.preciseY();
		}
		return y;
	}

	protected void drawLine(Graphics g) {
		MaterialEnum material;
		int alpha;
		Color color;
		// Temporary figures skip the material and draw fully opaque.
		if (isTempFigure()) {
			material = null;
			alpha = 255;
			color = ColorConstants.darkGray;
		} else {
			material = model.getLineMaterial();
			alpha = lineColorAlpha;
			color = lineColor;
		}

		Utilities.applyLineStyle(g, model.getLineStyle(), model.getLineWidth());
		g.setLineWidthFloat((float)model.getLineWidth());

		// The material takes precedence; with neither material nor color, only the line style is
		// applied and then dropped.
		if (material != null) {
			g.setForegroundPattern(Utilities.getPatternForMaterial(material, getAlpha()));
			drawShape(g);
		} else if (color != null) {
			g.setForegroundColor(color);
			g.setAlpha(alpha);
			drawShape(g);
		}
		Utilities.dropLineStyle(g);
	}

	/**
	 * Draws nothing by default; subclasses supply the geometry that drawLine strokes.
	 */
	protected void drawShape(Graphics g) {
	}

}
