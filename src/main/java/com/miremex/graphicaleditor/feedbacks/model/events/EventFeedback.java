/*
 * Draws the outline of an event shape as scaled feedback centred on an editable's position.
 * setScale converts the constant outline coordinates to pixels, and getBounds places a box of the
 * scaled event size around the centre. paintFigure moves to that box's corner and draws the
 * polygon, and draws nothing until setScale has run.
 */
package com.miremex.graphicaleditor.feedbacks.model.events;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class EventFeedback extends AbstractFeedback
{
    private AbstractGraphicalEditable editable;
    /**
     * Pixel polygon, with coordinates relative to the event box's top-left corner.
     */
    private int[]                     points = null;

    public EventFeedback(AbstractGraphicalEditable editable)
    {
        this.editable = editable;
    }

    @Override
    protected void paintFigure(Graphics g)
    {
        g.translate(Utilities.getScaled(editable.getX() - FigureConstants.EVENT_SIZE.width / 2, scale),
                Utilities.getScaled(editable.getY() - FigureConstants.EVENT_SIZE.height / 2, scale));
        if (points != null)
            g.drawPolygon(points);
    }

    @Override
    public Rectangle getBounds()
    {
        // Subtracting 1 from the position and adding 2 to the size leaves one pixel on every side,
        // so an outline lying on the box edge still falls inside the bounds.
        bounds.x = Utilities.getScaled(editable.getX() - FigureConstants.EVENT_SIZE.width / 2, scale) - 1;
        bounds.y = Utilities.getScaled(editable.getY() - FigureConstants.EVENT_SIZE.height / 2, scale) - 1;
        bounds.width = Utilities.getScaled(FigureConstants.EVENT_SIZE.width, scale) + 2;
        bounds.height = Utilities.getScaled(FigureConstants.EVENT_SIZE.height, scale) + 2;
        return bounds;
    }

    @Override
    public void setScale(double newScale)
    {
        super.setScale(newScale);
        // The array is reused across scale changes and reallocated only when its length no longer
        // matches the constant.
        if (points == null || points.length != FigureConstants.EVENT_POINTS.length)
        {
            points = new int[FigureConstants.EVENT_POINTS.length];
        }
        for (int i = 0; i < FigureConstants.EVENT_POINTS.length; i++)
        {
            points[i] = Utilities.getScaled(FigureConstants.EVENT_POINTS[i], newScale);
        }
    }
}
