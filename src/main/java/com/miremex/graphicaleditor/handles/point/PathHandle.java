package com.miremex.graphicaleditor.handles.point;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.point.PathPointMoveOperation;
import com.miremex.objectmodel.elements.graphical.markup.Wall;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * Класс манипулятора для отображения точек пути.
 */
public class PathHandle extends PointHandle {

    IEditable editable;
    int pathIndex;
    private Point position = new Point();
    private Point neighborPosition = new Point();
    private boolean controlPoint;

    /**
     * Конструктор класса.
     * Необходимые параметры: фигура, с которой ассоциирован манипулятор,
     * и индекс точки, с которой он ассоциирован.
     * @param editable фигура
     * @param pathIndex индекс точки
     */
    public PathHandle(IEditable editable, int pathIndex) {
        super(editable, pathIndex);
        this.editable = editable;
        this.pathIndex = pathIndex;
        // Indices divisible by 3 are path points, and the two after each are its control points.
        controlPoint = pathIndex % 3 != 0;
    }

    /**
     * Метод для отрисовки фигур.
     *
     * @param graphics контекст рисования
     */
    protected void paintFigure(Graphics graphics) {
        boolean closed = false;
        // Only a Wall can be closed. Any other model is treated as an open path.
        if (editable.getModel() instanceof Wall) {
            closed = ((Wall) editable.getModel()).isClosed();
        }

        // On an open path the handles for index 1 and for the last index are not drawn, though
        // containsPoint still reports hits on them.
        if (closed || (pathIndex != 1 && pathIndex != ((IPointable) editable).getPointsCount() - 1)) {
            final int hiq = 3;
            // Control points are circles joined by a dotted line to their path point. Path points
            // are squares.
            if (controlPoint) {
                graphics.setLineStyle(SWT.LINE_DOT);
                graphics.drawLine(position.x, position.y, neighborPosition.x, neighborPosition.y);
                graphics.setLineStyle(SWT.LINE_SOLID);
                graphics.fillOval(position.x - hiq, position.y - hiq, 2 * hiq, 2 * hiq);
                graphics.drawOval(position.x - hiq, position.y - hiq, 2 * hiq, 2 * hiq);
            } else {
                graphics.fillRectangle(position.x - hiq, position.y - hiq, 2 * hiq, 2 * hiq);
                graphics.drawRectangle(position.x - hiq, position.y - hiq, 2 * hiq, 2 * hiq);
            }

            // The first point gets a translucent overlay (alpha 110) in the foreground color.
            if (pathIndex == 0) {
                graphics.setAlpha(100 + 10);
                graphics.setBackgroundColor(HANDLE_FOREGROUND_COLOR);
                graphics.fillRectangle(position.x - hiq, position.y - hiq, 2 * hiq, 2 * hiq);
                graphics.setBackgroundColor(HANDLE_BACKGROUND_COLOR);
                graphics.setAlpha(255);
            }
        }
    }

    /**
     * Получить позицию манипулятора.
     * @return Точка, полученная в результате проецирования точки объекта в
     * точку экрана
     */
    public Point getPosition() {
        // position is the same object that PointHandle reuses, so it changes on each later
        // getPosition call.
        position = super.getPosition();
        return position;
    }

    /**
     * Получить координаты точки на экране с заданным индексом.
     * @param index индекс точки
     * @return координаты точки
     */
    private Point computePoint(int index) {
        IPointable pointable = (IPointable) editable;
        // An index past the end gives (0, 0). No group rotation is applied here.
        if (index < pointable.getPointsCount()) {
            PrecisionPoint point = new PrecisionPoint();
            point.setLocation(pointable.getPoint(index));
            point.setPreciseLocation(
                    scale * (point.preciseX() + ((IPositionable) editable).getX()),
                    scale * (point.preciseY() + ((IPositionable) editable).getY())
            );
            return point;
        }
        return new Point();
    }

    /**
     * Проверяет, попадает ли введенная точка в границы манипулятора.
     * @param x координата X точки
     * @param y координата Y точки
     * @param tolerance точность
     * @return true или false
     */
    public boolean containsPoint(int x, int y, int tolerance) {
        // The hit area is a 6x6 square starting at the handle point and reaching right and down,
        // widened by tolerance on every side.
        int bx = x - position.x;
        int by = y - position.y;
        final int hiq = 6;

        if (
                bx < -tolerance || bx >= hiq + tolerance ||
                        by < -tolerance || by >= hiq + tolerance
        )
            return false;
        else
            return true;
    }

    /**
     * Возвращает ограничивающий фигуру прямоугольник.
     * @return ограничивающий фигуру прямоугольник
     */
    public Rectangle getBounds() {
        bounds = super.getBounds();
        if (controlPoint) {
            // Both control points link to the path point below them: 4 and 5 link to 3.
            int k = pathIndex % 3;
            neighborPosition = computePoint(pathIndex - k);
            // The bounds include that point so that the dotted line lies within them.
            bounds.union(neighborPosition);
        }
        return bounds;
    }

    /**
     * Возвращает класс, с помощью которого обрабатывают событие выделения
     * для текущего манипулятора.
     * @return класс обработки операции
     */
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return PathPointMoveOperation.class;
    }
}
