package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IRotatableXZ;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.RotateXZOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

/**
 * Класс манипулятора поворота изображения вокруг горизонтальной оси.
 */
public class RotateXZHandle extends AbstractHandle {

    /**
     * Расстояние от центра до точки.
     */
    protected static final int DISTANCE = 50;
    /**
     * Массив, задающий пунктирную линию.
     */
    protected static final int[] DASH = new int[] {1, 4};
    /**
     * Фигура, к которой привязан манипулятор.
     */
    private IEditable editable;
    /**
     * Временный прямоугольник для области отсечения.
     */
    private Rectangle clipRect = new Rectangle();
    /**
     * Точка позиции для фигуры.
     */
    private Point position = new Point(0, 0);
    /**
     * Координаты конца линии и наконечника стрелки манипулятора.
     */
    protected double[] points = new double[] {0, 0, 0, 0, 0, 0};

    /**
     * Конструктор манипулятора.
     * @param editable фигура, с которой ассоциирован манипулятор.
     */
    public RotateXZHandle(IEditable editable) {
        // The handle draws nothing until getPosition fills points, so getPosition or getBounds
        // must run before painting.
        super();
        this.editable = editable;
    }

    /**
     * Возвращает класс, с помощью которого обрабатывают событие выделения.
     * @return класс обработки операции.
     */
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return RotateXZOperation.class;
    }

    /**
     * Возвращает курсор, с помощью которого будет отображаться
     * манипулятор для мыши.
     * @return курсор манипулятора.
     */
    public Cursor getCursor() {
        return MireMexCursors.GE_ROTATION;
    }

    /**
     * Отрисовывает фигуру.
     * @param graphics контекст рисования.
     */
    protected void paintFigure(Graphics graphics) {
        // The current clip is widened by 1000 px on every side so that it does not cut off the
        // dashed line or the arrow.
        graphics.getClip(clipRect);
        clipRect.expand(1000, 1000);
        graphics.setClip(clipRect);
        graphics.setAntialias(SWT.ON);
        // Drawing is shifted to the scaled position of the figure, so the offsets in points, which
        // are relative to that position, are drawn as they are.
        graphics.translate(
                Utilities.getScaled(((IPositionable) editable).getX(), scale),
                Utilities.getScaled(((IPositionable) editable).getY(), scale)
        );
        graphics.setLineStyle(SWT.LINE_CUSTOM);
        graphics.setLineDash(DASH);

        // points is filled by getPosition; without a fresh call the previous arrow is drawn.
        int px = (int) points[0], py = (int) points[1];
        graphics.drawLine(0, 0, px, py);
        IRotatableXZ rotatable = (IRotatableXZ) editable;
        graphics.setLineStyle(SWT.LINE_SOLID);
        graphics.setAntialias(SWT.OFF);
        // The angle is negated here. That leaves cos as in getPosition, and only the sign of sin
        // changes, which picks the marker below.
        double cos = Math.cos(Math.PI * (-rotatable.getRotationX()) / 180D);
        double sin = Math.sin(Math.PI * (-rotatable.getRotationX()) / 180D);

        // When |cos| is below 0.3 (a tilt within about 17.5 degrees of 90 or 270) the arrow would
        // be at most 15 px long at scale 1. A small circle is drawn instead, with a dot inside
        // when sin is positive and a cross otherwise.
        if (Math.abs(cos) < 0.3) {
            int rpx = Math.round(px - 3), rpy = Math.round(py - 3);
            graphics.fillOval(rpx + 1, rpy + 1, 5, 5);
            graphics.setLineStyle(SWT.LINE_SOLID);
            graphics.drawOval(rpx, rpy, 6, 6);
            if (sin > 0) {
                graphics.drawPoint(px, py);
            } else {
                graphics.drawLine(px - 2, py - 2, px + 2, py + 2);
                graphics.drawLine(px - 2, py + 2, px + 2, py - 2);
            }
        } else {
            // A triangle made of the tip and the two base corners computed in getPosition.
            int[] pa = {
                px, py, (int) points[2], (int) points[3], (int) points[4], (int) points[5]
            };
            graphics.fillPolygon(pa);
            graphics.drawPolygon(pa);
        }
    }

    /**
     * Возвращает позицию фигуры.
     * @return точка позиции
     */
    public Point getPosition() {
        // Zoom above 1 is ignored, so the arrow never grows beyond DISTANCE. Below 1 it shrinks
        // with the view.
        double preciseScale = Math.min(1, scale);
        IRotatableXZ rotatable = (IRotatableXZ) this.editable;
        double cos = Math.cos(Math.PI * (rotatable.getRotationX()) / 180);
        // The arrow is built along the Y axis: the tip is at DISTANCE*cos, and the base corners
        // are 5 px to each side and 10 px closer to the origin. Example at scale 1 and rotationX
        // 60: cos is 0.5, tip y is 25, base y is 20.
        points[0] = 0;
        points[1] = preciseScale * DISTANCE * cos;
        points[2] = -5;
        points[3] = (preciseScale * DISTANCE - 10) * cos;
        points[4] = 5;
        points[5] = (preciseScale * DISTANCE - 10) * cos;
        // All points are rotated about the origin by rotationZ minus 90 degrees, plus the group
        // rotation for grouped figures.
        float rotAgl = -90 + rotatable.getRotationZ();
        if (this.editable instanceof AbstractGroupableEditable)
            Utilities.rotatePoints(points, rotAgl + ((AbstractGroupableEditable) editable).getRotation(), 0, 0);
        else
            Utilities.rotatePoints(points, rotAgl, 0, 0);
        // The handle position is the tip, cut to whole pixels.
        position.x = Utilities.getScaled(((IPositionable) editable).getX(), scale) + (int) points[0];
        position.y = Utilities.getScaled(((IPositionable) editable).getY(), scale) + (int) points[1];
        return position;
    }

    /**
     * Возвращает ограничивающий прямоугольник для фигуры.
     * @return ограничивающий фигуру прямоугольник
     */
    public Rectangle getBounds() {
        // Called for its side effect of refreshing points and position.
        getPosition();

        // A 100x100 square centered on the tip. It also covers the figure origin, since the tip is
        // at most DISTANCE away from it.
        bounds.x = position.x - DISTANCE;
        bounds.y = position.y - DISTANCE;
        bounds.width = DISTANCE * 2;
        bounds.height = DISTANCE * 2;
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
        // Refreshes points. Only a circle of radius 3 plus tolerance around the tip counts as a
        // hit, not the whole bounds.
        getBounds();
        if (Math.hypot(
                x - (Utilities.getScaled(((IPositionable) editable).getX(), scale) + (int) points[0]),
                y - (Utilities.getScaled(((IPositionable) editable).getY(), scale) + (int) points[1]))
                < 3 + tolerance) {
            return true;
        }

        return false;
    }

}
