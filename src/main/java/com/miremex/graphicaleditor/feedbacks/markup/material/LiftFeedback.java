/*
 * Shows a lift as the outline of its rotated rectangle. paintFigure moves and rotates the graphics
 * to the lift and draws a rectangle centred on that origin. getBounds works out the same
 * rectangle's corners on its own: it widens them by a margin, rotates them, moves them to the
 * lift's scaled position and takes their axis-aligned box. Neither method relies on state left by
 * the other.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableLift;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class LiftFeedback extends AbstractFeedback {

    ///////////////////////////////////////////////////////////////////////////
    //region Fields
    ///////////////////////////////////////////////////////////////////////////

    EditableLift lift;

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Construction
    ///////////////////////////////////////////////////////////////////////////

    public LiftFeedback(EditableLift lift) {
        this.lift = lift;
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void paintFigure(Graphics graphics) {
        DrawUtilities.translateGraphics(graphics, lift, scale);
        DrawUtilities.rotateGraphics(graphics, lift.getRotation());
        // Fixed one pixel line whatever the scale.
        graphics.setLineWidth(1);

        Path p = new Path(null);

        final float width = (float) (lift.getWidth() * scale);
        final float height = (float) (lift.getHeight() * scale);
        p.addRectangle(-width / 2, -height / 2, width, height);

        graphics.drawPath(p);

        p.dispose();
    }

    /**
     * Rotating the four corners before taking the box keeps the whole turned rectangle inside the
     * bounds. Example: a 10 by 4 lift at scale 2 gives corners from (-15, -9) to (15, 9) with the
     * 5 pixel margin. Unrotated at (50, 30), these move by (100, 60), giving bounds from (85, 51)
     * to (115, 69).
     */
    @Override
    public Rectangle getBounds() {
        double extraMargin = 5;
        double w = lift.getWidth() * scale;
        double h = lift.getHeight() * scale;
        final double x1 = -extraMargin - w / 2;
        final double y1 = -extraMargin - h / 2;
        final double x2 = w / 2 + extraMargin;
        final double y2 = h / 2 + extraMargin;
        double[] points = new double[]{
                x1, y1,
                x2, y1,
                x2, y2,
                x1, y2
        };
        Utilities.rotatePoints(points, lift.getRotation(), 0, 0);
        Utilities.translatePoints(points, lift.getX() * scale, lift.getY() * scale);
        Utilities.findBoundsOfPoints(preciseBounds, points);
        bounds.setBounds(preciseBounds);
        return bounds;
    }

    //endregion
}
