/*
 * Draws a view area as its scaled outline rectangle plus a marker built from a path and an oval in
 * FigureConstants, and reports a square box around the area's position. Each call reads the area's
 * position and size and multiplies them by the inherited scale.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableViewArea;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ViewAreaFeedback extends AbstractFeedback {

    private EditableViewArea viewArea;

    public ViewAreaFeedback(EditableViewArea viewArea) {
        this.viewArea = viewArea;
    }

    @Override
    protected void paintFigure(Graphics g) {

        int startX = Utilities.doubleToInteger(viewArea.getX() * scale);
        int startY = Utilities.doubleToInteger(viewArea.getY() * scale);

        int width = Utilities.doubleToInteger(viewArea.getWidth() * scale);
        int height = Utilities.doubleToInteger(viewArea.getHeight() * scale);

        g.translate(startX, startY);
        g.drawRectangle(0, 0, width, height);

        // After the outline is drawn, the marker frame moves 2 units in from the corner and turns
        // 135 degrees; the marker shapes are not scaled.
        g.translate(2, 2);

        g.rotate(135f);

        g.drawPath(FigureConstants.VIEWAREA_PATH);
        g.drawOval(FigureConstants.VIEWAREA_OVAL_RECTANGLE);
    }

    /**
     * The box is a square reaching (width + height) · scale on every side of the scaled corner, so
     * it covers the rectangle. Example, x 10, y 10, width 20, height 10, scale 1: x -20, width 60.
     */
    @Override
    public Rectangle getBounds() {
        int oddPolygons = Utilities.doubleToInteger(scale * (viewArea.getWidth() + viewArea.getHeight()));

        bounds.x = Utilities.doubleToInteger(viewArea.getX() * scale) - oddPolygons;
        bounds.y = Utilities.doubleToInteger(viewArea.getY() * scale) - oddPolygons;
        bounds.width = 2 * oddPolygons;
        bounds.height = 2 * oddPolygons;
        return bounds;
    }
}
