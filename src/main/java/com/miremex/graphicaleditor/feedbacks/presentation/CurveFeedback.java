/*
 * Draws a curve as a chain of cubic Bézier segments and reports cached bounds for it. Both methods
 * read the curve's points as control points, converting them when the model does not store them
 * that way, then rotate them by the polyline rotation and scale them. getBounds stores the rotated
 * points relative to the polyline position and keeps the resulting rectangle in the inherited
 * preciseBounds. That rectangle is recomputed only while needsBoundsUpdate is set. setOperation
 * clears the flag for move operations, which only shift the shape, and setScale sets it and
 * recomputes at once.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditablePolyline;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

/**
 * Curve feedback for operations. Paints path from control points
 *
 */
public class CurveFeedback extends AbstractFeedback {

    // base element
    private EditablePolyline<Curve> polyline;
    // cached vertex points for calculating preciseBounds
    private double cachedPoints[];
    // if true, new bounds will be calculated in #getBounds()
    private boolean needsBoundsUpdate = true;
    // cached path for paint
    private Path path;

    /**
     * Feedback in scale of figure
     * @param editable figure
     */
    public CurveFeedback(EditablePolyline<Curve> editable) {
        polyline = editable;
    }

    /**
     * Paint the figure
     */
    @Override
    protected void paintFigure(Graphics graphics) {

        // A path left over from an earlier paint is released before a new one is built. The
        // isDisposed check avoids releasing one that the end of that paint already disposed.
        if (path != null && !path.isDisposed()) {
            path.dispose();
        }
        path = new Path(Display.getCurrent());
        // get the integer point vector
        Curve shape = polyline.getModel();
        PointList pointList = shape.isControlPoints() ? shape.getPointList() : ModelUtilities.toControlPointList(shape.getPointList(), shape.isClosed());
        // points number = 1 + 3*i
        int arcNumber = (pointList.size() + (shape.isClosed() ? 0 : 2)) / 3;
        if (!shape.isClosed())  arcNumber--;

        // draw as the list of bezier curves (4 control points => 1 arc)
        PrecisionPoint pp1 = new PrecisionPoint();
        PrecisionPoint pp2 = new PrecisionPoint();
        PrecisionPoint pp3 = new PrecisionPoint();

        // the first segment starts at point 0
        pointList.getPoint(pp3, 0);
        PointGeometry.rotate(pp3, polyline.getRotation());
        path.moveTo((float) (pp3.preciseX() * scale), (float) (pp3.preciseY() * scale));

        // Each segment starts where the previous one ended, so only its two handles and its new
        // end point are read. When the end index passes the list size, as for the last segment of
        // a closed curve, point 0 is used.
        for (int i = 0; i < arcNumber; i++) {
            // second and third control points
            pointList.getPoint(pp1, 1 + 3 * i);
            pointList.getPoint(pp2, 2 + 3 * i);
            // end point
            if ((3 + 3 * i) < pointList.size())
                pointList.getPoint(pp3, 3 + 3 * i);
            else
                pointList.getPoint(pp3, 0); //closing point
            // rotate
            PointGeometry.rotate(pp3, polyline.getRotation());
            PointGeometry.rotate(pp1, polyline.getRotation());
            PointGeometry.rotate(pp2, polyline.getRotation());
            // multiply by scale factor
            path.cubicTo((float) (pp1.preciseX() * scale), (float) (pp1.preciseY() * scale),
                    (float) (pp2.preciseX() * scale), (float) (pp2.preciseY() * scale),
                    (float) (pp3.preciseX() * scale), (float) (pp3.preciseY() * scale));
        }

        if (shape.isClosed()) {
            path.close();
        }
        // translate and draw
        graphics.translate((float)(polyline.getX() * scale), (float)(polyline.getY() * scale));
        // Points were rotated about the polyline origin before this translation, so the curve
        // pivots on the polyline position.
        graphics.drawPath(path);
        path.dispose();
    }

    /**
     * Get bounds of a curve, using cache
     */
    @Override
    public Rectangle getBounds() {
        double firstX = polyline.getX() * scale, firstY = polyline.getY() * scale;
        if (needsBoundsUpdate) {
            // cached data
            Curve shape = polyline.getModel();
            PointList pointList = new PointList();
            if (shape.isControlPoints()) {
                pointList = shape.getPointList();
            }
            else {
                pointList = ModelUtilities.toControlPointList(shape.getPointList(), shape.isClosed());
            }
            // The array holds two doubles per point and is reallocated only when the point count
            // changes.
            int arraySize = pointList.size()*2;
            if (cachedPoints == null || cachedPoints.length != arraySize)
                cachedPoints = new double[arraySize];
            // bounds
            preciseBounds.setPreciseBounds(Double.MAX_VALUE, Double.MAX_VALUE, Double.MIN_VALUE, Double.MIN_VALUE);
            // rotation
            double angleRad = polyline.getRotation();
            // Rotation is read in degrees. The defaults sin 0 and cos 1 leave points unchanged
            // when there is no rotation.
            double sin = 0,cos = 1,x,y;
            boolean hasRotation = angleRad != 0;
            if (hasRotation) {
                angleRad = Math.toRadians(angleRad);
                sin = Math.sin(angleRad);
                cos = Math.cos(angleRad);
            }
            // process data
            int apos = 0;
            Point point;
            for (int k = 0; k < arraySize; k += 2) {
                point = pointList.getPoint(apos);
                x = point.preciseX() * scale;
                y = point.preciseY() * scale;
                // Adding and then subtracting the position leaves each entry relative to the
                // polyline position. The cached rectangle can then be shifted by whatever the
                // current position is, without recomputing.
                cachedPoints[k] = firstX + (hasRotation ? (x*cos - y*sin) : x);
                cachedPoints[k+1] = firstY + (hasRotation ? (x*sin + y*cos) : y);
                cachedPoints[k] -= firstX;
                cachedPoints[k+1] -= firstY;
                apos++;
            }
            Utilities.findBoundsOfPoints(preciseBounds, cachedPoints);
            // This line reads width and height as the largest coordinates and turns them into a
            // size plus one pixel. Example: x from -5 to 20 gives width 20 - (-5) + 1 = 26.
            preciseBounds.setPreciseSize(preciseBounds.preciseWidth() - preciseBounds.preciseX() + 1, preciseBounds.preciseHeight() - preciseBounds.preciseY() + 1);
        }
        // Runs on every call, so when the cache is kept during a move, only its shift by the
        // current scaled position changes.
        bounds = Utilities.getCeilBounds(preciseBounds.getTranslated(new PrecisionPoint(firstX, firstY)));
        return bounds;
    }

    @Override
    public void setOperation(Class<? extends IOperation> operation, boolean isSatellite) {
        super.setOperation(operation, isSatellite);
        // A move operation, or any subclass of one, keeps the cached shape. A null or other
        // operation marks the shape for recomputation on the next getBounds.
        needsBoundsUpdate =  operation == null || !MoveOperation.class.isAssignableFrom(operation);
    }

    @Override
    public void setScale(double scale) {
        super.setScale(scale);
        needsBoundsUpdate = true;
        // Recomputed right away so the cached rectangle matches the new scale.
        getBounds();
    }
}
