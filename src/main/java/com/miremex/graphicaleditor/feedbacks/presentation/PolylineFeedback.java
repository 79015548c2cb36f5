/*
 * Draws a polyline, or a polygon when the model is closed, as feedback and computes its box.
 * updatePoints turns the model's points into scaled, rotated integer coordinates relative to the
 * polyline's position and caches them in coords; paintFigure only draws that cached array. coords
 * is filled only by updatePoints, which getBounds calls, so bounds must be computed before the
 * first paint. pointsDirty gates rebuilding: setOperation leaves it false for MoveOperation and
 * its subclasses, and setScale sets it and recomputes right away.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditablePolyline;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

public class PolylineFeedback extends AbstractFeedback {

    private EditablePolyline<Polyline> polyline;

    /**
     * Integer x,y pairs relative to the translated origin, drawn as they are by paintFigure.
     */
    private int[] coords;

    /**
     * Starts true so the first updatePoints fills coords.
     */
    private boolean pointsDirty = true;


    public PolylineFeedback(EditablePolyline<Polyline> polyline) {
        this.polyline = polyline;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.translate(Utilities.doubleToInteger(polyline.getX() * scale), Utilities.doubleToInteger(polyline.getY() * scale));

        // The same cached coordinates serve both the closed and open forms.
        if (polyline.getModel().isClosed()) {
            g.drawPolygon(coords);
        } else {
            g.drawPolyline(coords);
        }
    }

    @Override
    public Rectangle getBounds() {
        updatePoints();
        // getBounds rotates its own copy of the points in canvas coordinates, apart from coords:
        // each point is scaled and offset by px,py, then rotated about px,py, the same pivot
        // updatePoints uses.
        final double px = polyline.getX() * scale;
        final double py = polyline.getY() * scale;

        final PointList ps = polyline.getPoints();
        final int pscount = ps.size();

        final double[] rotatedPoints = new double[pscount * 2];
        PrecisionPoint tempPoint = new PrecisionPoint();
        int desti;
        for (int i = 0; i < pscount; i++) {
            desti = i * 2;
            ps.getPoint(tempPoint, i);
            rotatedPoints[desti    ] = tempPoint.preciseX() * scale + px;
            rotatedPoints[desti + 1] = tempPoint.preciseY() * scale + py;
        }

        Utilities.rotatePoints(rotatedPoints, polyline.getRotation(), px, py);
        Utilities.findBoundsOfPoints(preciseBounds, rotatedPoints);

        // Width and height grow by 2 without moving the corner, so the extra room is on the right
        // and bottom only; the precise rectangle itself is returned.
        preciseBounds.setPreciseSize(preciseBounds.preciseWidth() + 2, preciseBounds.preciseHeight() + 2);
        return preciseBounds;
    }


    public void updatePoints() {
        final double moveX = polyline.getX() * scale;
        final double moveY = polyline.getY() * scale;

        final int moveXInt = Utilities.doubleToInteger(moveX);
        final int moveYInt = Utilities.doubleToInteger(moveY);

        if (pointsDirty) {
            if (coords == null || coords.length != 2 * polyline.getPointsCount()) {
                coords = new int[polyline.getPointsCount() * 2];
            }

            preciseBounds.setPreciseBounds(Double.MAX_VALUE, Double.MAX_VALUE, Double.MIN_VALUE, Double.MIN_VALUE);

            // Identity values; when the angle is zero, the hasAngle checks below skip the rotation
            // formula.
            double cosA = 1;
            double sinA = 0;

            final double angle = polyline.getRotation();
            final boolean hasAngle = angle != 0;

            if (hasAngle) {
                final double a = Math.toRadians(angle);
                sinA = Math.sin(a);
                cosA = Math.cos(a);
            }

            // The flat array is read two values at a time as x,y pairs and is scaled in place
            // before rotation.
            double[] doublePoints = polyline.getModel().getPointList3D().toDoubleArray();

            coords = new int[doublePoints.length];
            for (int i = 0; i < coords.length; i += 2) {
                if (scale != 1) {
                    doublePoints[i] *= scale;
                    doublePoints[i + 1] *= scale;
                }
                // Rotation about the polyline origin: x' = x·cos − y·sin and y' = y·cos + x·sin,
                // then shifted by the precise scaled position.
                coords[i] = Utilities.doubleToInteger(moveX + (hasAngle ? (cosA * doublePoints[i] - sinA * doublePoints[i + 1]) : doublePoints[i]));
                coords[i + 1] = Utilities.doubleToInteger(moveY + (hasAngle ? (cosA * doublePoints[i + 1] + sinA * doublePoints[i]) : doublePoints[i + 1]));

                // Converting position plus offset together and then removing the converted
                // position places each point where it falls at the precise position once
                // paintFigure has done its integer translate.
                coords[i] -= moveXInt;
                coords[i + 1] -= moveYInt;
            }
        }
    }

    @Override
    public void setOperation(Class<? extends IOperation> operationClass, boolean controlKey) {
        super.setOperation(operationClass, controlKey);
        // A null operation or any operation not assignable to MoveOperation marks the points
        // dirty; a move keeps the cached array.
        this.pointsDirty = operationClass == null || !(MoveOperation.class.isAssignableFrom(operationClass));
    }


    @Override
    public void setScale(double scale) {
        super.setScale(scale);
        // The new scale makes the cached coordinates stale, so they are marked dirty and getBounds
        // rebuilds them and refreshes the bounds at once.
        pointsDirty = true;
        this.getBounds();
    }
}
