/*
 * Draws a rotated rounded-rectangle outline as feedback and computes the box around it. The
 * shape's x,y is its top-left corner and the rotation pivot; the corner radius affects only
 * drawing, while getBounds uses the plain rectangle's rotated corners, which also enclose the
 * rounded outline. Each call reads the model and the inherited scale afresh.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation3d.EditableRoundRectangle;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class RoundRectangleFeedback extends AbstractFeedback {

    private EditableRoundRectangle roundRectangle;

    /**
     * Reused drawing rectangle whose x,y stay 0, so the shape is drawn at the translated, rotated
     * origin; only its width and height change per paint.
     */
    private Rectangle size = new Rectangle();

    public RoundRectangleFeedback(EditableRoundRectangle roundRectangle) {
        this.roundRectangle = roundRectangle;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.translate(Utilities.doubleToInteger(roundRectangle.getX() * scale), Utilities.doubleToInteger(roundRectangle.getY() * scale));
        g.rotate(Utilities.getFixed45Angle(roundRectangle.getRotation()));

        size.width = Utilities.doubleToInteger(roundRectangle.getWidth() * scale);
        size.height = Utilities.doubleToInteger(roundRectangle.getHeight() * scale);

        // The arc size is the corner diameter, twice the radius, scaled, and serves as both arc
        // width and arc height. Example, radius 5 at scale 1.5 gives 15.
        int d = Utilities.doubleToInteger(2.0 * roundRectangle.getCornerRadius() * scale);
        g.drawRoundRectangle(size, d, d);
    }

    @Override
    public Rectangle getBounds() {
        // The corner at 0,0 is covered by the empty starting r, so only three corners are rotated.
        // Example, angle 0, scale 1, width 40, height 10 at 0,0: box 0,0 40x10, grown to -1,-1
        // 42x12.
        final float angle = roundRectangle.getRotation();
        final boolean hasAngle = angle != 0f;
        final double w = roundRectangle.getWidth() * scale;
        final double h = roundRectangle.getHeight() * scale;

        double sinA = 0f;
        double cosA = 0f;

        final PrecisionRectangle r = new PrecisionRectangle();
        final PrecisionPoint pp = new PrecisionPoint(w, h);

        if (hasAngle) {
            final double a = Math.toRadians(angle);
            sinA = Math.sin(a);
            cosA = Math.cos(a);

            PointGeometry.rotatePoint(pp, sinA, cosA);
        }
        r.union(pp);

        pp.setPreciseLocation(0, h);
        if (hasAngle)
            PointGeometry.rotatePoint(pp, sinA, cosA);
        r.union(pp);

        pp.setPreciseLocation(w, 0);
        if (hasAngle)
            PointGeometry.rotatePoint(pp, sinA, cosA);
        r.union(pp);

        // The scaled position moves the box onto the canvas, and expand adds one unit on every
        // side.
        pp.setPreciseLocation(roundRectangle.getX() * scale, roundRectangle.getY() * scale);
        r.translate(pp);
        r.expand(1, 1);

        bounds = Utilities.getCeilBounds(r);
        return bounds;
    }
}
