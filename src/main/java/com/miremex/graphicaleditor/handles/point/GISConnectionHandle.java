/*
 * Handle for one end of a GIS route that clips its drawing to the map's screen area when the route
 * has a map.
 */
package com.miremex.graphicaleditor.handles.point;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISRoute;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

/**
 * Класс манипулятора для соединения элементов ГИС.
 */
public class GISConnectionHandle extends ConnectionHandle {

    EditableGISRoute gisRoute;
    private PrecisionRectangle clipBounds = new PrecisionRectangle();

    /**
     * Создает манипулятор.
     * @param gisRoute соединение
     * @param t тип соединения
     */
    public GISConnectionHandle(EditableGISRoute gisRoute, int t) {
        super(gisRoute, t);
        this.gisRoute = gisRoute;
    }

    protected void paintFigure(Graphics graphics) {
        if (gisRoute.getGISMap() != null)
            graphics.setClip(clipBounds);
        super.paintFigure(graphics);
    }

    public Point getPosition() {
        if (gisRoute.getGISMap() != null) {
            // clipBounds is refreshed here in screen coordinates, so paintFigure clips to the area
            // from the last getPosition call. Without a map it stays unchanged and no clip is set.
            Utilities.findPreciseBounds(clipBounds, gisRoute.getGISMap());
            clipBounds.scale(scale);
        }
        return super.getPosition();
    }
}
