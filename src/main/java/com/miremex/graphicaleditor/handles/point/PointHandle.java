package com.miremex.graphicaleditor.handles.point;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.graphics.Cursor;

/**
 * Класс манипулятора точки фигуры.
 * Манипулятор всегда привязан к фигуре и индексу её точки.
 */
public class PointHandle extends AbstractHandle {

    /**
     * Фигура, к которой привязан манипулятор
     */
    private IEditable editable;
    /**
     * This object is reused and returned by getPosition, so every caller holds the same object and
     * sees later updates.
     */
    private PrecisionPoint precisePosition = new PrecisionPoint();
    /**
     * Индекс точки.
     */
    protected int index;

    /**
     * Конструктор класса.
     * Необходимые параметры: фигура, с которой ассоциирован манипулятор,
     * и индекс точки, с которой он ассоциирован.
     * @param editable фигура
     * @param index индекс точки
     */
    public PointHandle(IEditable editable, int index) {
        this.editable = editable;
        // index must be below the point count for getPosition to update the position.
        this.index = index;
    }

    /**
     * Метод для отрисовки фигур.
     * Рисует манипулятор
     * @param graphics контекст рисования
     */
    protected void paintFigure(Graphics graphics) {
        // bounds come from AbstractHandle. The fill is inset by 1 px inside the outline drawn
        // below.
        graphics.fillOval(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);

        final int[] dx = new int[] {-1, 1, 0, 0};
        final int[] dy = new int[] {0, 0, -1, 1};

        // pushState and popState restore color and alpha after the translucent overlay that marks
        // the first point. The four offsets then draw a cross around the center.
        if (index == 0) {
            graphics.pushState();
            graphics.setBackgroundColor(graphics.getForegroundColor());
            graphics.setAlpha(100 + 10);
            graphics.fillOval(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
            graphics.popState();

            for (int i = 0; i < dx.length; i++)
                graphics.drawPoint(precisePosition.x + dx[i], precisePosition.y + dy[i]);
        }

        graphics.drawOval(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        graphics.drawPoint(precisePosition.x, precisePosition.y);
    }

    /**
     * Возвращает курсор, с помощью которого будет отображаться
     * манипулятор для мыши.
     * @return курсор мыши
     */
    public Cursor getCursor() {
        return MireMexCursors.GE_HANDLE;
    }

    /**
     * Возвращает класс, с помощью которого обрабатывают событие выделения
     * для текущего манипулятора.
     * @return класс обработки операции
     */
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return PointMoveOperation.class;
    }

    /**
     * Получить позицию соответствующей точки.
     * @return Точка, полученная в результате проецирования точки объекта в точку экрана
     */
    public Point getPosition() {
        IPointable pointable = (IPointable) editable;

        // For an index at or past the point count, the previous position is returned unchanged. It
        // is (0, 0) before the first valid call.
        if (index < pointable.getPointsCount()) {
            Point point = pointable.getPoint(index);

            // The order matters: rotate about the figure origin by the group rotation, then add
            // the figure position, then scale. Example without rotation: point (10, 5), figure at
            // (100, 200) and scale 2 give (220, 410).
            precisePosition.setPreciseLocation(point.preciseX(), point.preciseY());
            if (editable instanceof AbstractGroupableEditable)
                PointGeometry.rotatePoint(precisePosition, ((AbstractGroupableEditable) editable).getRotation());

            precisePosition.setPreciseLocation(
                    (precisePosition.preciseX() + ((IPositionable) editable).getX()) * scale,
                    (precisePosition.preciseY() + ((IPositionable) editable).getY()) * scale
            );
        }

        return precisePosition;
    }

    /**
     * Возвращает индекс точки.
     * Индекс точки - тот индекс, по которому можно получить
     * координаты точки, используя getPoint.
     * @return индекс точки
     */
    public int getPointIndex() {
        return index;
    }

}
