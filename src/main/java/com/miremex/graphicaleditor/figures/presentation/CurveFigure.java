/*
 * Draws a curve model element as a chain of cubic Bézier segments and answers hit tests on it.
 * update() reads the control points (converting a plain point list through ModelUtilities when the
 * curve does not store control points), rebuilds the SWT Path, clears the cached flattened
 * polyline, recomputes bounds from the rotated and translated points and refreshes the fill and
 * line colors. paintFigure() fills and strokes the path built by the last update().
 * containsPoint() flattens the segments into a polyline on first use and reuses it until the next
 * update().
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableCurve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PointGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class CurveFigure extends AbstractShapeFigure implements Disposable {

    /**
     * Built once and shared by every instance; getRelevantProperties returns this same set.
     */
    private final static Set<String> relevantProperties = Utilities.createHashSet(
            "x",
            "y",
            "pointlist changed",
            "Line Width",
            "Line Color",
            "Line Style",
            "Fill Color",
            "Polyline closed"
    );

    private Curve curve;

    protected Path path;

    /**
     * A null value means the cache is stale: update() clears it and the next containsPoint call
     * rebuilds it.
     */
    private PointList flattenedPoints = null;

    public CurveFigure(Curve curve) {
        super(curve);
        this.curve = curve;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.setAntialias(SWT.ON);
        // Path coordinates are relative to the curve origin, so the graphics is shifted by the
        // curve position before filling or stroking.
        graphics.translate((float) curve.getX(), (float) curve.getY());

        // A fill material takes precedence over a fill color; with neither, the interior is left
        // unpainted.
        if (curve.getFillMaterial() != null) {
            graphics.setBackgroundPattern(Utilities.getPatternForMaterial(curve.getFillMaterial(), getAlpha()));
            graphics.fillPath(path);
        } else if (fillColor != null) {
            graphics.setBackgroundColor(fillColor);
            graphics.setAlpha(fillColorAlpha);
            graphics.fillPath(path);
        }

        graphics.setLineAttributes(new LineAttributes((float) curve.getLineWidth()));

        if (curve.getLineMaterial() != null) {
            graphics.setLineJoin(SWT.JOIN_BEVEL);
            graphics.setForegroundPattern(Utilities.getPatternForMaterial(curve.getLineMaterial(), getAlpha()));
            graphics.drawPath(path);
        } else if (lineColor != null) {
            // The line style is applied just around this draw and dropped afterwards, so it does
            // not carry over into later drawing on the same graphics.
            Utilities.applyLineStyle(graphics, curve.getLineStyle(), curve.getLineWidth());
            graphics.setForegroundColor(lineColor);
            graphics.setAlpha(lineColorAlpha);
            graphics.drawPath(path);
            Utilities.dropLineStyle(graphics);
        }
    }

    @Override
    public boolean containsPoint(double x, double y, int tolerance) {
        EditableCurve c = new EditableCurve(curve);
        // The query point is brought into the curve's local frame by subtracting the position and
        // rotating by the negated rotation, which undoes the transform applied to points in
        // update().
        PrecisionPoint p = new PrecisionPoint(x - c.getX(), y - c.getY());
        PointGeometry.rotatePoint(p, -c.getRotation());

        PointList controlPts = curve.isControlPoints() ? curve.getPointList()
                : ModelUtilities.toControlPointList(curve.getPointList(), curve.isClosed());


        if (flattenedPoints == null) {
            flattenedPoints = new PointList();
            int pointCount = controlPts.size();

            // Consecutive segments share an end point; a closed curve with 9 control points gives
            // 3 segments, and the modulo wraps the last segment's end back to index 0.
            int segmentsCount = curve.isClosed() ? pointCount / 3 : pointCount / 3 - 1;
            for (int i = 0; i < segmentsCount; i++) {
                int posInCycle = (3 * i) % pointCount;
                PrecisionPoint p1 = (PrecisionPoint) controlPts.getPoint(posInCycle);
                PrecisionPoint p2 = (PrecisionPoint) controlPts.getPoint((posInCycle + 1) % pointCount);
                PrecisionPoint p3 = (PrecisionPoint) controlPts.getPoint((posInCycle + 2) % pointCount);
                PrecisionPoint p4 = (PrecisionPoint) controlPts.getPoint((posInCycle + 3) % pointCount);

                flattenedPoints.addPoint(p1);
                double segmentsProportionStep = 0.1;
                // Each segment is sampled at t = 0.1 to 0.9 between its two end points, so it adds
                // 11 points to the polyline.
                for (int j = 1; j <= 9; j++) {
                    PrecisionPoint newPoint = cubicPoint(p1, p2, p3, p4, segmentsProportionStep * j);
                    flattenedPoints.addPoint(newPoint);
                }
                flattenedPoints.addPoint(p4);
            }

        }
        // The tolerance is widened by half the stroke, truncated to an int: a tolerance of 3 with
        // a line width of 5.0 gives 3 + 5 / 2 = 5.
        int eps = tolerance + (int) curve.getLineWidth() / 2;
        if (flattenedPoints.polylineContainsPoint((int) p.preciseX(), (int) p.preciseY(), eps)) {
            return true;
        } else {
            // Points off the outline count as hits only on filled curves, where the flattened
            // points are tested as a polygon.
            if (curve.getFillColor() == null && curve.getFillMaterial() == null) {
                return false;
            } else {
                return flattenedPoints.polygonContainsPoint((int) p.preciseX(), (int) p.preciseY());
            }
        }
    }


    private PrecisionPoint cubicPoint(PrecisionPoint p1, PrecisionPoint p2, PrecisionPoint p3, PrecisionPoint p4, double t) {
        // Bernstein form of a cubic Bézier: t = 0 yields p1 and t = 1 yields p4, and at t = 0.5
        // the weights are 1/8, 3/8, 3/8 and 1/8.
        double x = Math.pow(1 - t, 3) * p1.preciseX() + 3 * t * (1 - t) * (1 - t) * p2.preciseX() + 3 * (1 - t) * t * t * p3.preciseX() + t * t * t * p4.preciseX();
        double y = Math.pow(1 - t, 3) * p1.preciseY() + 3 * t * (1 - t) * (1 - t) * p2.preciseY() + 3 * (1 - t) * t * t * p3.preciseY() + t * t * t * p4.preciseY();
        return new PrecisionPoint(x, y);
    }


    @Override
    public void update() {
        flattenedPoints = null;
        // The previous native path is released before being replaced, because an SWT Path holds an
        // operating-system resource.
        if (path != null && !path.isDisposed()) {
            path.dispose();
        }
        path = new Path(Display.getCurrent());

        PointList points = null;
        if (curve.isControlPoints()) {
            points = curve.getPointList();
        } else {
            points = ModelUtilities.toControlPointList(curve.getPointList(), curve.isClosed());
        }


        // An open curve with 10 points gives (10 + 2) / 3 - 1 = 3 segments; a closed one with 9
        // gives 3, and its last end index (3 * 2 + 3) % 9 = 0 returns to the start.
        int segmentCount = (points.size() + (curve.isClosed() ? 0 : 2)) / 3;
        if (!curve.isClosed()) {
            --segmentCount;
        }

        Point p1 = new PrecisionPoint();
        Point p2 = new PrecisionPoint();
        Point p3 = new PrecisionPoint();
        int pointsCount = points.size();
        for (int i = 0; i < segmentCount; ++i) {
            // posInCycle is the segment's end point, and t1Pos and t2Pos are its two control
            // handles.
            int posInCycle = (3 * i + 3) % pointsCount;
            int t1Pos = (3 * i + 1) % pointsCount;
            int t2Pos = (3 * i + 2) % pointsCount;

            // Only the first segment moves the pen to point 0; each later cubicTo continues from
            // the previous segment's end.
            if (i == 0) {
                points.getPoint(p1, 0);
                path.moveTo((float) p1.preciseX(), (float) p1.preciseY());
            }
            points.getPoint(p1, posInCycle);
            points.getPoint(p2, t1Pos);
            points.getPoint(p3, t2Pos);

            path.cubicTo((float) p2.preciseX(), (float) p2.preciseY(),
                    (float) p3.preciseX(), (float) p3.preciseY(),
                    (float) p1.preciseX(), (float) p1.preciseY());
        }
        if (curve.isClosed()) {
            path.close();
        }

        // This is the margin added around the points for the stroke, zero without a line color; a
        // line width of 2 gives 4.0 * 2 / 2 = 4.
        double delta = curve.getLineColor() == null ? 0 : 4.0 * curve.getLineWidth() / 2;

        // width and height temporarily hold the maximum x and y while the points are scanned
        bounds.setPreciseBounds(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

        double rads = 0;
        double sin = 0;
        double cos = 1;
        EditableCurve c = new EditableCurve(curve);
        rads = c.getRotation();
        // With zero rotation, sin 0 and cos 1 are kept and the per-point rotation is skipped.
        boolean isRotated = rads != 0;
        if (isRotated) {
            rads = Math.toRadians(rads);
            sin = Math.sin(rads);
            cos = Math.cos(rads);
        }

        PrecisionPoint p = new PrecisionPoint();

        for (int i = 0; i < points.size(); i++) {
            points.getPoint(p, i);

            if (isRotated) {
                p.setPreciseLocation(cos * p.preciseX() - sin * p.preciseY(), cos * p.preciseY() + sin * p.preciseX());
            }
            // Points are rotated about the curve's local origin first and then moved to the curve
            // position.
            p.translate(new PrecisionPoint(c.getX(), c.getY()));

            if (p.preciseX() < bounds.preciseX()) bounds.setPreciseX(p.preciseX());
            if (p.preciseX() > bounds.preciseWidth()) bounds.setPreciseWidth(p.preciseX());
            if (p.preciseY() < bounds.preciseY()) bounds.setPreciseY(p.preciseY());
            if (p.preciseY() > bounds.preciseHeight()) bounds.setPreciseHeight(p.preciseY());
        }

        // The stored maxima become sizes: x from 10 to 50 with delta 4 gives width 40 + 8 + 1 =
        // 49, and x then moves to 6.
        bounds.setPreciseSize(bounds.preciseWidth() - bounds.preciseX() + 2 * delta + 1,
                bounds.preciseHeight() - bounds.preciseY() + 2 * delta + 1);
        bounds.setPreciseLocation(bounds.preciseX() - delta, bounds.preciseY() - delta);

        // The colors are refreshed last; paintFigure reads them through the fillColor and
        // lineColor fields.
        createFillColor(curve.getFillColor());
        createLineColor(curve.getLineColor());
    }

    @Override
    public void dispose() {
        // The superclass resources are released first, then the native path if it still exists.
        super.dispose();
        if (path != null && !path.isDisposed()) {
            path.dispose();
        }
    }

}
