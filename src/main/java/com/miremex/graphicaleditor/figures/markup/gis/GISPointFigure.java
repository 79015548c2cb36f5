/*
 * Draws a GIS point as a map pin whose tip sits on the point, over a circle of the model's radius,
 * and keeps its bounds in step with the zoom. update fetches the map's bounds and projection, then
 * computeX and computeY place the point either from its latitude and longitude through that
 * projection or from its plain x and y. Drawing is scaled by the inverse zoom, so the pin keeps
 * one screen size at every zoom. zoomChanged stores the new zoom and reruns update so the bounds
 * shrink or grow to match.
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

public class GISPointFigure extends AbstractGISFigure<GISPoint> implements ZoomListener {

    private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Radius", "Color", "Fill Color", "Line Color", "Line Width", "Line Style", "Latitude", "Longitude", "Rotation");

    /**
     * Current view zoom, starting at 1 for no scaling. paintFigure scales by its inverse and
     * update divides the mark size by it, so it must be set before update runs.
     */
    private double zoom = 1;

    public GISPointFigure(GISPoint model) {
        super(model);
    }

    @Override
    protected void paintFigure(Graphics g) {
        // Resolve the anchor point in absolute coordinates, rounded to whole pixels. The origin is
        // then moved there, so the pin tip and the circle centre are both drawn at 0,0.
        float x = Utilities.doubleToInteger(computeX());
        float y = Utilities.doubleToInteger(computeY());
        clipGisBorders(g);

        g.setAntialias(SWT.ON);
        g.setLineWidth(1);
        g.translate(x, y);

        // From here on, units are screen pixels: at zoom 2 a 9 pixel radius becomes 4.5 model
        // units, so the pin and the radius circle look the same size at any zoom.
        g.scale(1 / zoom);

        int markRadius = 9;
        int ovalRadius = 3;
        int markHeight = 2 * markRadius;

        // Pin outline: an arc of radius 9 centred 18 above the tip, starting at 210 degrees and
        // sweeping 240 degrees clockwise over the top to 330 degrees, then a line back to the tip.
        // This gives a teardrop whose point is the origin.
        org.eclipse.swt.graphics.Path path = new org.eclipse.swt.graphics.Path(null);
        path.moveTo(0, 0);
        path.addArc(-markRadius, -markHeight - markRadius, 2 * markRadius, 2 * markRadius, 210, -240);
        path.lineTo(0, 0);
        path.close();

        Pattern backPath;
        Pattern borderPath;
        Color backColor;
        Color borderColor;
        Color ovalColor;
        Color lineColor;
        Color fillColor;
        MaterialEnum lineMaterial;
        int lineAlpha;
        int fillAlpha;
        // Preview figures use gray patterns, the gray variants of the colours and full opacity,
        // ignoring the model's own colours and material. Other figures take the figure alpha and
        // the ignored state into account.
        if (isTempFigure()) {
            backPath = FigurePatterns.GIS_POINT_FILL.getGrayPattern();
            borderPath = FigurePatterns.GIS_POINT_OUTLINE.getGrayPattern();
            backColor = FigureColors.GIS_POINT_LIGHT.getColor(true);
            borderColor = FigureColors.GIS_POINT_DARK.getColor(true);
            ovalColor = FigureColors.GIS_POINT_OVAL.getColor(true);
            lineMaterial = null;
            lineAlpha = 255;
            fillAlpha = 255;
            lineColor = ColorConstants.darkGray;
            fillColor = ColorConstants.gray;
        } else {
            backPath = FigurePatterns.GIS_POINT_FILL.getPattern(getAlpha());
            borderPath = FigurePatterns.GIS_POINT_OUTLINE.getPattern(getAlpha());
            backColor = FigureColors.GIS_POINT_LIGHT.getColor(isIgnored());
            borderColor = FigureColors.GIS_POINT_DARK.getColor(isIgnored());
            ovalColor = FigureColors.GIS_POINT_OVAL.getColor(isIgnored());
            lineMaterial = model.getLineMaterial();
            lineColor = this.lineColor;
            fillColor = this.fillColor;
            lineAlpha = lineColorAlpha;
            fillAlpha = fillColorAlpha;
        }

        g.setBackgroundColor(backColor);
        g.setForegroundColor(borderColor);

        int a = model.getRadius();
        int b = a;
        // The radius circle is filled first so the pin drawn later stays on top; a null fill
        // colour skips the fill.
        if (fillColor != null) {
            g.setBackgroundColor(fillColor);
            g.setAlpha(fillAlpha);
            g.fillOval(-a, -b, 2 * a, 2 * b);
        }

        Utilities.applyLineStyle(g, model.getLineStyle(), model.getLineWidth());
        g.setLineWidthFloat((float) model.getLineWidth());
        // A line material, when set, wins over the line colour; with neither, no circle outline is
        // drawn.
        if (lineMaterial != null) {
            g.setForegroundPattern(Utilities.getPatternForMaterial(lineMaterial, getAlpha()));
            g.drawOval(-a, -b, 2 * a, 2 * b);
        } else if (lineColor != null) {
            g.setForegroundColor(lineColor);
            g.setAlpha(lineAlpha);
            g.drawOval(-a, -b, 2 * a, 2 * b);
        }
        // Reset the line style before the pin, so the pin is not drawn with the model's dash or
        // width.
        Utilities.dropLineStyle(g);

        // The pin is drawn with a 1 pixel line and the figure alpha, replacing any line or fill
        // alpha set above.
        g.setLineWidth(1);
        g.setAlpha(getAlpha());
        g.setBackgroundPattern(backPath);
        g.setForegroundPattern(borderPath);
        g.fillPath(path);
        g.drawPath(path);

        // Small dot at the centre of the pin head, 18 pixels above the tip.
        g.setBackgroundColor(ovalColor);
        g.setForegroundColor(ovalColor);
        g.fillOval(-ovalRadius, -markHeight - ovalRadius, 2 * ovalRadius, 2 * ovalRadius);
        g.drawOval(-ovalRadius, -markHeight - ovalRadius, 2 * ovalRadius, 2 * ovalRadius);

        // The path holds native resources, so it is freed at the end of every paint.
        path.dispose();
    }

    @Override
    public void update() {
        createLineColor(model.getLineColor());
        createFillColor(model.getFillColor());

        // Mark size in model units. Example with radius 5 at zoom 1: width 36 and height 50, so
        // the bounds span 18 either side of the point and run from 35 above it to 15 below. At
        // zoom 2 all of these halve.
        double zoomInv = 1 / zoom;
        double markWidth = (26 + 2 * model.getRadius()) * zoomInv;
        double markHeight = (40 + 2 * model.getRadius()) * zoomInv;

        GISMap gis = getGISMap();

        // Refresh the map bounds and projection first, because computeX and computeY below read
        // the projection.
        if (gis != null) {
            Utilities.findPreciseBounds(gisBounds, gis);
            projection = GISUtils.createProjection(gis);
        }

        bounds.x = (int) Math.round(computeX() - markWidth / 2);
        bounds.y = (int) Math.round(computeY() - (30 + model.getRadius()) * zoomInv);
        bounds.width = (int) Math.floor(markWidth);
        bounds.height = (int) Math.floor(markHeight);

        // The figure is shown only while its mark overlaps the map area. Otherwise its bounds
        // collapse to a zero size box at the map's top-left corner.
        boolean visible = gisBounds.contains(bounds) || bounds.contains(gisBounds) || bounds.intersects(gisBounds);

        setVisible(visible);
        if (!visible) {
            bounds.setBounds(gisBounds);
            bounds.setSize(0, 0);
        }
    }

    /**
     * With a projection, the latitude and longitude are projected to map XY, then converted to
     * absolute coordinates on the map, and the first component is used. Without a projection, the
     * model's plain x is returned. computeY does the same and takes the second component.
     */
    private double computeX() {
        double x = model.getX();

        GISMap gis = getGISMap();

        if (projection != null) {
            double latitude = model.getLatitude();
            double longitude = model.getLongitude();

            double[] coordinates = new double[]{latitude, longitude};
            Utilities.convertToXY(coordinates, projection);
            Utilities.convertToAbsolute(coordinates, gis);

            x = coordinates[0];
        }

        return x;
    }

    private double computeY() {
        double y = model.getY();

        GISMap gis = getGISMap();

        if (projection != null) {
            double latitude = model.getLatitude();
            double longitude = model.getLongitude();

            double[] coordinates = new double[]{latitude, longitude};
            Utilities.convertToXY(coordinates, projection);
            Utilities.convertToAbsolute(coordinates, gis);

            y = coordinates[1];
        }

        return y;
    }

    @Override
    public void zoomChanged(double newZoom) {
        zoom = newZoom;
        update();
    }

    @Override
    public boolean containsPoint(double x, double y, int tolerance) {
        // When there is a map, points outside its area never hit the figure, even if they fall
        // inside its bounds. Without a map, the base test alone decides.
        if (getGISMap() != null && !gisBounds.contains(x, y)) {
            return false;
        }

        return super.containsPoint(x, y, tolerance);
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }
}
