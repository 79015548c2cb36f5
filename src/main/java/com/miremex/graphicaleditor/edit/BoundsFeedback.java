/*
 * Dashed rectangle drawn around a snapshot of another feedback's bounds, scaled by the current
 * scale and grown by 5 on each side.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class BoundsFeedback extends AbstractFeedback
{
    private Rectangle originalBounds;

    public BoundsFeedback(AbstractFeedback feedback)
    {
        // Copied once, so later changes to the source feedback are not followed.
        this.originalBounds = new PrecisionRectangle(feedback.getBounds());
    }

    @Override
    public Rectangle getBounds()
    {
        bounds.setBounds(originalBounds);
        bounds.scale(scale);
        bounds.expand(5, 5);
        return bounds;
    }

    @Override
    protected void paintFigure(Graphics g)
    {
        g.setLineDash(new int[]
        { 4, 2 });
        // Width and height less one keep the outline inside bounds.
        g.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
    }

}
