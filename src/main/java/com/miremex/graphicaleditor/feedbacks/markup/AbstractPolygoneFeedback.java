/*
 * Draws an outline polygon as editing feedback for an editable that has both a position and a
 * point list. getBounds first calls updatePoints, which rebuilds the cached integer coordinates
 * relative to the rounded, scaled position. It then measures the scaled points to fill
 * preciseBounds. paintFigure translates to that rounded position and draws the cached array. While
 * a move operation is active, setOperation stops point rebuilding, so only the translation
 * changes; setScale turns rebuilding back on and recomputes the bounds at once.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Feedback for editable objects defined by a point list.
 */
public abstract class AbstractPolygoneFeedback<T extends IEditable & IPointable & IPositionable> extends AbstractFeedback {
    protected T editable;
    /**
     * Polygon coordinates as x,y pixel pairs, relative to the rounded scaled position; only
     * updatePoints fills it, and paintFigure draws it.
     */
    private int[] pointCoords;
    /**
     * Starts true, so the first updatePoints call builds pointCoords.
     */
    private boolean needsPointUpdate = true;

    public AbstractPolygoneFeedback(T editable) {
        this.editable = editable;
    }

    @Override
    protected void paintFigure(Graphics g) {
        // Uses the same rounded offset that updatePoints subtracts from each coordinate, so the
        // drawn polygon lands at the points' absolute scaled positions.
        g.translate(Utilities.doubleToInteger(editable.getX() * scale),
                Utilities.doubleToInteger(editable.getY() * scale));
        g.drawPolygon(pointCoords);
    }

    @Override
    public Rectangle getBounds() {
        // Called for its side effect of refreshing pointCoords before painting.
        updatePoints();
        double x = editable.getX() * scale;
        double y = editable.getY() * scale;
        PointList pl = editable.getPoints();
        int n = pl.size();
        double[] points = new double[2 * n];
        PrecisionPoint pp = new PrecisionPoint();
        for (int i = 0; i < n; i++) {
            int iX2 = i * 2;
            pl.getPoint(pp, i);
            // Each point is scaled and then shifted by the scaled position; for example position
            // (10,5), point (2,3) and scale 2 give (24,16).
            points[iX2] = pp.preciseX() * scale + x;
            points[iX2 + 1] = pp.preciseY() * scale + y;
        }
        Utilities.findBoundsOfPoints(preciseBounds, points);
        // Adds 2 pixels to width and height so the outline stroke along the right and bottom edges
        // stays inside the bounds.
        preciseBounds.setPreciseSize(preciseBounds.preciseWidth() + 2, preciseBounds.preciseHeight() + 2);
        return preciseBounds;
    }

    public void updatePoints() {
        double x = editable.getX() * this.scale;
        double y = editable.getY() * this.scale;
        // These rounded origin values are subtracted below, keeping pointCoords relative to where
        // paintFigure translates.
        int X = Utilities.doubleToInteger(x);
        int Y = Utilities.doubleToInteger(y);
        if (needsPointUpdate) {
            if (pointCoords == null || pointCoords.length != 2 * ((IPointable) editable).getPointsCount()) {
                pointCoords = new int[editable.getPointsCount() * 2];
            }
            preciseBounds.setPreciseBounds(Double.MAX_VALUE, Double.MAX_VALUE, Double.MIN_VALUE, Double.MIN_VALUE);
            // Reads the points from the model, which must implement IPolylineModel or the cast
            // throws.
            PointList pl = ((IPolylineModel) editable.getModel()).getPointList();
            double[] points = new double[pl.size() * 2];
            PrecisionPoint p = new PrecisionPoint();
            for (int i = 0; i < pl.size(); i++) {
                pl.getPoint(p, i);
                points[2 * i] = p.preciseX();
                points[2 * i + 1] = p.preciseY();
            }
            pointCoords = new int[points.length];
            for (int i = 0; i < pointCoords.length; i += 2) {
                // Skips the multiplication when the scale is 1.
                if (scale != 1.) {
                    points[i] *= scale;
                    points[i + 1] *= scale;
                }
                // Each coordinate is first rounded at its absolute scaled position and only then
                // made relative. Rounding therefore matches what an absolute drawing would
                // produce, instead of adding rounding errors from position and point separately.
                pointCoords[i] = Utilities.doubleToInteger(x + points[i]);
                pointCoords[i + 1] = Utilities.doubleToInteger(y + points[i + 1]);
                pointCoords[i] -= X;
                pointCoords[i + 1] -= Y;
            }
        }
    }

    @Override
    public void setOperation(Class<? extends IOperation> operation, boolean ctrlDown) {
        super.setOperation(operation, ctrlDown);
        // During a move only the position changes, and paintFigure applies it by translation, so
        // the shape is kept. With a null or any other operation, the points are rebuilt.
        this.needsPointUpdate = operation == null || !MoveOperation.class.isAssignableFrom(operation);
    }

    @Override
    public void setScale(double scale) {
        super.setScale(scale);
        // A scale change alters every coordinate, so a rebuild is forced and getBounds runs at
        // once to refresh pointCoords and preciseBounds.
        this.needsPointUpdate = true;
        getBounds();
    }
}
