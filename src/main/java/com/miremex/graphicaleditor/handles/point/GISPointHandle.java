/*
 * Draws a point handle of a GIS figure as a square about 6 pixels wide around the point. The
 * drawing is clipped to the map's screen area when the figure has a map.
 */
package com.miremex.graphicaleditor.handles.point;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

/**
 * Класс для манипулятора ГИС.
 */
public class GISPointHandle extends PointHandle {

    AbstractEditablePointableGIS<? extends AbstractPointableGIS> gisPoint;
    private PrecisionRectangle clipBounds = new PrecisionRectangle();

    /**
     * Конструктор.
     * @param gisPoint фигура, к которой привязан манипулятор
     * @param index индекс точки
     */
    public GISPointHandle(AbstractEditablePointableGIS<? extends AbstractPointableGIS> gisPoint, int index) {
        super(gisPoint, index);
        this.gisPoint = gisPoint;
    }

    /**
     * Отображает манипулятор.
     * @param graphics контекст рисования
     */
    protected void paintFigure(Graphics graphics) {
        // The clip uses clipBounds from the previous getPosition call. The getPosition calls below
        // refresh it only for the next paint.
        if (gisPoint.getGISMap() != null)
            graphics.setClip(clipBounds);
        final int hiq = 3;
        graphics.fillRectangle(getPosition().x - hiq, getPosition().y - hiq, 2 * hiq, 2 * hiq);
        graphics.drawRectangle(getPosition().x - hiq, getPosition().y - hiq, 2 * hiq, 2 * hiq);

        // The first point gets an extra fill in the foreground colour at alpha 110, while other
        // points are filled again with the current background. The outline is drawn last so it
        // stays on top of either fill.
        if (index == 0) {
            graphics.setAlpha(100 + 10);
            graphics.setBackgroundColor(HANDLE_FOREGROUND_COLOR);
            graphics.fillRectangle(getPosition().x - hiq, getPosition().y - hiq, 2 * hiq, 2 * hiq);
            graphics.setBackgroundColor(HANDLE_BACKGROUND_COLOR);
            graphics.setAlpha(255);
        } else {
            graphics.fillRectangle(getPosition().x - hiq, getPosition().y - hiq, 2 * hiq, 2 * hiq);
        }
        graphics.drawRectangle(getPosition().x - hiq, getPosition().y - hiq, 2 * hiq, 2 * hiq);
    }

    /**
     * Получить позицию точки соединения.
     * @return позиция точки соединения
     */
    public Point getPosition() {
        if (gisPoint.getGISMap() != null) {
            // The map bounds are scaled by the same factor as the point, so the clip and the
            // handle share screen coordinates.
            Utilities.findPreciseBounds(clipBounds, gisPoint.getGISMap());
            clipBounds.scale(scale);
        }
        return super.getPosition();
    }

}
