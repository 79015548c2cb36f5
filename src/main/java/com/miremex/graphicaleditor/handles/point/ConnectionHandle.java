package com.miremex.graphicaleditor.handles.point;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.point.ConnectionOperation;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Cursor;

/**
 * Класс манипуляторов на концах связи.
 */
public class ConnectionHandle extends AbstractHandle {

    /**
     * p is replaced on every getPosition call and holds the handle point in screen coordinates for
     * paintFigure.
     */
    private Connection connection;
    private Point p = new Point();

    //Тип манипулятора
    private int t;
    /**
     * Манипулятор начала связи.
     */
    public static final int SOURCE_HANDLE = 0;
    /**
     * Манипулятор конца связи.
     */
    public static final int TARGET_HANDLE = 1;

    /**
     * Создает манипулятор.
     * @param connection связь, для которой нужно создать манипулятор
     * @param t тип манипулятора
     */
    public ConnectionHandle(Connection connection, int t) {
        this.connection = connection;
        // t is SOURCE_HANDLE or TARGET_HANDLE. getPosition treats any value other than
        // SOURCE_HANDLE as the target end.
        this.t = t;
    }

    /**
     * Возвращает тип манипулятора.
     * @return 0 - для начального манипулятора, 1 - для конечного
     */
    public int getType() {
        return t;
    }

    /**
     * Метод для отрисовки фигур.
     * Рисует манипулятор
     * @param graphics контекст рисования
     */
    protected void paintFigure(Graphics graphics) {
        // The first fill uses the current background color. The oval is then filled again with the
        // status color.
        graphics.fillOval(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
        // The wrong state takes precedence and paints red. Otherwise an attached end is green and
        // a free end is white.
        if (wrong) {
            graphics.setBackgroundColor(ColorConstants.red);
        }
        else if (t == SOURCE_HANDLE) {
            graphics.setBackgroundColor(connection.isSourceConnected() ? ColorConstants.green : ColorConstants.white);
        }
        else if (t == TARGET_HANDLE) {
            graphics.setBackgroundColor(connection.isTargetConnected() ? ColorConstants.green : ColorConstants.white);
        }

        graphics.fillOval(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
        // Alpha is reset to opaque so the outline and the center dot are drawn fully.
        graphics.setAlpha(255);
        graphics.drawOval(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        graphics.drawPoint(p.x, p.y);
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
        return ConnectionOperation.class;
    }

    /**
     * Получить позицию точки манипулятора.
     * @return Точка, полученная в результате проецирования точки объекта в точку экрана
     */
    public Point getPosition() {
        Connection connection = this.connection;
        // Only an attached end is passed to findConnectablePoint together with its element. A free
        // end keeps the stored point.
        if (t == SOURCE_HANDLE) {
            p = connection.getSourcePoint();
            if (connection.isSourceConnected()) {
                ConnectionHelper.findConnectablePoint(this.connection.getSource(), p);
            }
        }
        else {
            p = connection.getTargetPoint();
            if (connection.isTargetConnected()) {
                ConnectionHelper.findConnectablePoint(this.connection.getTarget(), p);
            }
        }

        // Model coordinates are multiplied by the zoom and converted to whole pixels.
        p.x = Utilities.doubleToInteger(p.preciseX() * scale);
        p.y = Utilities.doubleToInteger(p.preciseY() * scale);
        return p;
    }

    /**
     * Видимость манипулятора не изменяется.
     */
    @Override
    public void setVisible(boolean visible) {
    }
}
