/*
 * Draws a GIS point marker as a pin whose tip sits on the point's screen position, on top of an
 * optional circle of the model's radius. The position comes from the model's latitude and
 * longitude through the map projection when one exists, and from the model's x and y otherwise.
 * update recomputes colors, projection and bounds, and hides the figure when its bounds miss the
 * map area. zoomChanged stores the zoom and calls update, because both the drawing scale and the
 * bounds divide by it.
 */
package com.miremex.graphicaleditor.figures.markup.gis;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.util.GISUtils;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;

/**
 * @see GISPoint
 */
public class GISPointFigure extends AbstractGISFigure<GISPoint> implements ZoomListener {

	/**
	 * Starts at 1.0 so drawing and bounds are unscaled until zoomChanged supplies a value.
	 */
	private double zoom = 1.0;

	public GISPointFigure(GISPoint model) {
		super(model);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		float cx = Utilities.doubleToInteger(getScreenX());
		float cy = Utilities.doubleToInteger(getScreenY());
		clipGisBorders(graphics);
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidth(1);
    	graphics.translate(cx, cy);
    	// After the translate, the origin is the point itself. Scaling by 1/zoom divides every
    	// drawn size by the zoom, so zoom 2 halves the pin.
    	graphics.scale(1.0 / zoom);
		boolean grayed = isTempFigure();
    	int R = 9; //radius
    	int r = 3; //inner radius
    	int H = 6 * r; //height of the pin
    	Path path = new Path(null);
		// The pin tip is at the origin. The head is an arc of radius 9 centred at (0, -18), drawn
		// from 210° clockwise through 240° to 330°, then closed back to the tip.
		path.moveTo(0, 0);
		//arc centre is at y=-H
		path.addArc(-R, -H-R, 2*R, 2*R, 210, -240);
		path.lineTo(0, 0);
		path.close();

		Pattern backPattern = null;
		Pattern forePattern = null;
		Color backColor = null;
		Color foreColor = null;
		Color ovalColor = null;
		MaterialEnum lineMaterial = null;
		int lineAlpha;
		int fillAlpha;
		org.eclipse.swt.graphics.Color lineColor;
		org.eclipse.swt.graphics.Color fillColor;


		// Temporary figures get gray patterns and fixed gray line and fill colors. lineMaterial
		// stays null, so the circle outline uses the gray line color.
		if (grayed) {
			backPattern = FigurePatterns.GIS_POINT_FILL.getGrayPattern();
			forePattern = FigurePatterns.GIS_POINT_OUTLINE.getGrayPattern();
			backColor = FigureColors.GIS_POINT_LIGHT.getColor(true);
			foreColor = FigureColors.GIS_POINT_DARK.getColor(true);
			ovalColor = FigureColors.GIS_POINT_OVAL.getColor(true);
			lineAlpha = 255;
			fillAlpha = 255;
			lineColor = ColorConstants.darkGray;
			fillColor = ColorConstants.gray;
		} else {
			backPattern = FigurePatterns.GIS_POINT_FILL.getPattern(getAlpha());
			forePattern = FigurePatterns.GIS_POINT_OUTLINE.getPattern(getAlpha());
			backColor = FigureColors.GIS_POINT_LIGHT.getColor(isIgnored());
			foreColor = FigureColors.GIS_POINT_DARK.getColor(isIgnored());
			ovalColor = FigureColors.GIS_POINT_OVAL.getColor(isIgnored());
			lineMaterial = model.getLineMaterial();
			lineColor = this.lineColor;
			fillColor = this.fillColor;
			lineAlpha = this.lineColorAlpha;
			fillAlpha = this.fillColorAlpha;
		}
		graphics.setBackgroundColor(backColor);
		graphics.setForegroundColor(foreColor);

		int radius = model.getRadius();
		// With no fill color the radius circle is left unfilled.
		if (fillColor != null) {
			graphics.setBackgroundColor(fillColor);
			graphics.setAlpha(fillAlpha);
			graphics.fillOval(-radius, -radius, 2*radius, 2*radius);
		}
		Utilities.applyLineStyle(graphics, model.getLineStyle(), model.getLineWidth());
		graphics.setLineWidthFloat((float) model.getLineWidth());
		// A line material takes priority over the line color. If both are null, no outline is
		// drawn.
		if (lineMaterial != null) {
			Pattern linePattern = Utilities.getPatternForMaterial(lineMaterial, getAlpha());
			graphics.setForegroundPattern(linePattern);
			graphics.drawOval(-radius, -radius, 2*radius, 2*radius);
		} else if (lineColor != null) {
			graphics.setForegroundColor(lineColor);
			graphics.setAlpha(lineAlpha);
			graphics.drawOval(-radius, -radius, 2*radius, 2*radius);
		}
		// Line style, width and alpha are reset here so the pin below is drawn with a 1-pixel
		// plain line whatever the circle used.
		Utilities.dropLineStyle(graphics);
		graphics.setLineWidth(1);
		graphics.setAlpha(getAlpha());
    	graphics.setBackgroundPattern(backPattern);
    	graphics.setForegroundPattern(forePattern);
    	graphics.fillPath(path);
    	graphics.drawPath(path);
		graphics.setBackgroundColor(ovalColor);
		graphics.setForegroundColor(ovalColor);
		// The inner dot shares the arc's centre at (0, -H) with radius r, so it sits in the middle
		// of the pin head.
		graphics.fillOval(-r, -H-r, 2*r, 2*r);
		graphics.drawOval(-r, -H-r, 2*r, 2*r);
    	path.dispose();
	}

	@Override
	public void update() {
		createLineColor(model.getLineColor());
		createFillColor(model.getFillColor());

		// Example: radius 10 and zoom 2 give scale 0.5, width (26+20)*0.5 = 23 and height
		// (40+20)*0.5 = 30.
		double scale = 1d / zoom;
		double width = (26 + 2 * model.getRadius()) * scale;
		double height = (40 + 2 * model.getRadius()) * scale;
		
		GISMap gisMap = getGISMap();
		// Without a map, gisBounds and projection are not refreshed here and keep their previous
		// values.
		if (gisMap != null) {
			Utilities.findPreciseBounds(gisBounds, gisMap);
			projection = GISUtils.createProjection(gisMap);
		}
		bounds.x = (int) Math.round(getScreenX() - width / 2);
		// The top edge lies (30 + radius) * scale above the point, so the box covers both the pin
		// head and the radius circle. In the example above that is 20 pixels.
		bounds.y = (int) Math.round(getScreenY() - (6 * 5 + model.getRadius()) * scale);

		bounds.width = (int) Math.floor(width);
		bounds.height = (int) Math.floor(height);
		
		// If the box misses the map area, the figure is hidden and its bounds collapse to a
		// zero-size box at the map area's corner.
		final boolean inBounds = gisBounds.contains(bounds) || bounds.contains(gisBounds) || bounds.intersects(gisBounds);
		setVisible(inBounds);
		if (!inBounds) {
			bounds.setBounds(gisBounds);
			bounds.setSize(0, 0);
		}
	}

	private double getScreenX() {
		double x = model.getX();
		GISMap gisMap = getGISMap();
		// The projection converts latitude and longitude to map coordinates, and convertToAbsolute
		// then offsets them by the map. getScreenY repeats the same conversion and keeps index 1.
		if (projection != null) {
			double lat = model.getLatitude();
			double lon = model.getLongitude();
			double[] dbl = new double[]{lat, lon};
			Utilities.convertToXY(dbl, projection);
			Utilities.convertToAbsolute(dbl, gisMap);
			x = dbl[0];
		}
		return x;
	}

	private double getScreenY() {
		double y = model.getY();
		GISMap gisMap = getGISMap();
		if (projection != null) {
			double lat = model.getLatitude();
			double lon = model.getLongitude();
			double[] dbl = new double[]{lat, lon};
			Utilities.convertToXY(dbl, projection);
			Utilities.convertToAbsolute(dbl, gisMap);
			y = dbl[1];
		}
		return y;
	}

	@Override
	public void zoomChanged(double zoom) {
		this.zoom = zoom;
		update();
	}
	
	@Override
	public boolean containsPoint(double x, double y, int width) {
		GISMap gisMap = getGISMap();
		// With a map, hits outside the map area are rejected before the default test.
		if (gisMap == null || gisBounds.contains(x, y)) {
			return super.containsPoint(x, y, width);
		}
		return false;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return PROPERTY_NAMES;
	}

	/**
	 * The model property names this figure reports through getRelevantProperties.
	 */
	private static final Set<String> PROPERTY_NAMES = Utilities
			.createHashSet("x", "y", "Radius", "Color", "Fill Color", "Line Color", "Line Width", "Line Style", "Latitude", "Longitude", "Rotation");

}
