package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.TransitionIconMoveOperation;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

/**
 * Класс манипулятора перемещения иконки перехода.
 * Сам манипулятор не рисуется.
 */
public class TransitionIconHandle extends AbstractHandle {

    /**
     * Переход, с которым ассоциирован манипулятор.
     */
    EditableTransition transition;
    /**
     * Позиция иконки
     */
    PrecisionPoint iconPosition = new PrecisionPoint();

    /**
     * Размер иконки
     */
    int iconSize = 16;

    /**
     * Конструктор манипулятора.
     * @param transition редактируемый переход
     */
    public TransitionIconHandle(EditableTransition transition) {
        // The handle draws nothing. It only provides bounds, hit testing and cursors for moving
        // the icon.
        this.transition = transition;
    }

    /**
     * Вернуть позицию иконки для перехода
     */
    public Point getPosition() {
        double x = transition.getX();
        double y = transition.getY();
        // iconPosition is the same object on every call, so a caller that keeps it sees it change
        // on the next call.
        iconPosition.setPreciseLocation(x, y);
        PointGeometry.findPointAtOffset(transition.getPoints(), iconPosition, transition.getIconOffset());
        // After placeIcon the point is shifted by the transition position and then scaled to
        // screen coordinates.
        iconPosition.translate(x, y);
        iconPosition.scale(getScale());
        return iconPosition;
    }

    /**
     * Возвращает ограничивающий прямоугольник для фигуры.
     * @return ограничивающий фигуру прямоугольник
     */
    public Rectangle getBounds() {
        getPosition();
        // With iconSize 16, hiq is 9 and the box is 19x19. For an icon point at (100.2, 50) the
        // bounds start at (92, 41).
        int hiq = iconSize / 2 + 1;
        bounds.x = (int) Math.ceil(iconPosition.x) - hiq;
        bounds.y = (int) Math.ceil(iconPosition.y) - hiq;
        bounds.width = iconSize + 3;
        bounds.height = iconSize + 3;
        return bounds;
    }

    /**
     * Отрисовывает фигуру.
     * @param graphics контекст рисования
     */
    protected void paintFigure(Graphics graphics) {

    }

    /**
     * Проверяет, попадает ли введенная точка в границы манипулятора.
     * @param x координата X точки
     * @param y координата Y точки
     * @param tolerance точность
     * @return true или false
     */
    public boolean containsPoint(int x, int y, int tolerance) {

        // Uses bounds as left by the last getBounds call and does not recompute them. The hit area
        // is an iconSize square from the bounds corner, with the right and bottom edges excluded,
        // widened by tolerance on every side.
        int bx = x - bounds.x;
        int by = y - bounds.y;

        if (bx < -tolerance || bx >= iconSize + tolerance || by < -tolerance || by >= iconSize + tolerance)
            return false;
        else
            return true;

    }

    /**
     * Возвращает класс, с помощью которого обрабатывают событие выделения
     * для текущего манипулятора.
     * @return класс обработки операции
     */
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return TransitionIconMoveOperation.class;
    }

    /**
     * Возвращает курсор, с помощью которого будет отображаться
     * манипулятор для мыши.
     * @return курсор манипулятора
     */
    public Cursor getCursor() {
        return MireMexCursors.GE_GRAB_OPEN_HAND;
    }

    /**
     * Возвращает курсор во время перемещения мыши.
     * @return курсор мыши
     */
    public Cursor getDragCursor() {
        return MireMexCursors.GE_GRAB_CLOSED_HAND;
    }

}
