/*
 * Draws and hit-tests a handle for one point of a figure whose points are grouped in threes:
 * indices divisible by 3 are shown as anchors, the others as control points linked to a
 * neighbouring point by a dotted line. getPosition and getBounds turn figure points into screen
 * coordinates through computePoint and cache them in pointPosition and neighborPosition.
 * paintFigure and containsPoint only read those caches, so both calls must run first for the
 * current figure state.
 */
package com.miremex.graphicaleditor.handles.point;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.point.CurvePointMoveOperation;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

/**
 * Класс манипулятора для точки кривой
 */
public class CurvePointHandle extends PointHandle {

    private IEditable editable;
    private Point pointPosition = new Point();
    private Point neighborPosition = new Point();
    private int pointIndex;
    private boolean controlPoint;

    /**
     * Конструктор
     * @param editable фигура, к которой привязан манипулятор
     * @param index индекс точки
     */
    public CurvePointHandle(IEditable editable, int index) {
        super(editable, index);
        this.editable = editable;
        pointIndex = index;
        // Indices 0, 3, 6 are anchors; 1, 2, 4, 5 are control points.
        controlPoint = index % 3 != 0;
    }

    protected void paintFigure(Graphics graphics) {
        // The neighbour position comes from the last getBounds call.
        if (controlPoint) {
            graphics.setLineStyle(SWT.LINE_DOT);
            graphics.drawLine(pointPosition.x, pointPosition.y, neighborPosition.x, neighborPosition.y);
            graphics.setLineStyle(SWT.LINE_SOLID);
        }
        final int hiq = 3;
        graphics.fillOval(pointPosition.x - hiq, pointPosition.y - hiq, 2 * hiq, 2 * hiq);
        graphics.drawOval(pointPosition.x - hiq, pointPosition.y - hiq, 2 * hiq, 2 * hiq);

        // The first point gets a 110-alpha overlay in the foreground colour and a four-pixel cross
        // around its centre. Other anchors get one centre pixel, and control points get none.
        if (pointIndex == 0) {
            graphics.setBackgroundColor(HANDLE_FOREGROUND_COLOR);
            graphics.setAlpha(100 + 10);
            graphics.fillOval(pointPosition.x - hiq, pointPosition.y - hiq, 2 * hiq, 2 * hiq);
            graphics.setBackgroundColor(HANDLE_BACKGROUND_COLOR);
            graphics.setAlpha(255);
            graphics.drawPoint(pointPosition.x - 1, pointPosition.y);
            graphics.drawPoint(pointPosition.x + 1, pointPosition.y);
            graphics.drawPoint(pointPosition.x, pointPosition.y - 1);
            graphics.drawPoint(pointPosition.x, pointPosition.y + 1);
        } else if(!controlPoint) {
            graphics.drawPoint(pointPosition.x, pointPosition.y);
        }
    }

    /**
     * An index past the end yields (0, 0). Otherwise the point is rotated by the group rotation if
     * there is one, then offset by the figure position and scaled. For example, point (10, 5),
     * position (100, 200) and scale 2 give (220, 410).
     */
    private Point computePoint(int index) {
        IPointable pointable = (IPointable) editable;
        if (index < pointable.getPointsCount()) {
            PrecisionPoint point = new PrecisionPoint();
            point.setLocation(pointable.getPoint(index));
            if (editable instanceof AbstractGroupableEditable)
                PointGeometry.rotatePoint(point, ((AbstractGroupableEditable) editable).getRotation());

            point.setPreciseLocation(
                    scale * (point.preciseX() + ((IPositionable) editable).getX()),
                    scale * (point.preciseY() + ((IPositionable) editable).getY())
            );
            return point;
        }
        return new Point();
    }

    public Point getPosition() {
        pointPosition = computePoint(pointIndex);
        return pointPosition;
    }

    public Rectangle getBounds() {
        bounds = super.getBounds();
        if (controlPoint) {
            // Index 1 pairs with anchor 0 before it, and index 2 with anchor 3 after it. The
            // modulo wraps the last control point to the first: with 6 points, index 5 pairs with
            // 6 % 6 = 0.
            if (pointIndex % 3 == 1)
                neighborPosition = computePoint(pointIndex - 1);
            else {
                IPointable pointable = (IPointable) editable;
                neighborPosition = computePoint((pointIndex + 1) % pointable.getPointsCount());
            }
            // Widening the bounds to the neighbour keeps the dotted line inside the repainted
            // area.
            bounds.union(neighborPosition);
        }
        return bounds;
    }

    /**
     * Проверяет, попадает ли введенная точка в границы манипулятора.
     * @param x координата X точки
     * @param y координата Y точки
     * @param tolerance точность
     * @return true или false
     */
    public boolean containsPoint(int x, int y, int tolerance) {
        // The hit box starts at the cached position and extends 6 pixels right and down, widened
        // by tolerance on every side. With tolerance 2, bx from -2 to 7 hits.
        int bx = x - pointPosition.x;
        int by = y - pointPosition.y;
        final int hiq = 6;

        if (
                bx < -tolerance || bx >= hiq + tolerance ||
                        by < -tolerance || by >= hiq + tolerance
        )
            return false;
        else
            return true;
    }

    public Cursor getCursor() {
        return MireMexCursors.GE_HANDLE;
    }

    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return CurvePointMoveOperation.class;
    }
}
