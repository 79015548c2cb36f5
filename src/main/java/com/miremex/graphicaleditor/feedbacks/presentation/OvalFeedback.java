/*
 * Draws a rotated ellipse outline as feedback for an oval and computes the box that encloses it.
 * Unlike the corner-based shapes here, the oval's x,y is its centre: paintFigure draws the ellipse
 * centred on the translated origin, and getBounds rotates the corners of the bounding rectangle
 * about that centre. Both read the oval and the inherited scale on every call.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableOval;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class OvalFeedback extends AbstractFeedback {

    private EditableOval oval;

    public OvalFeedback(EditableOval oval) {
        this.oval = oval;
    }

    @Override
    protected void paintFigure(Graphics g) {
        // The position is passed as float here rather than converted to integers, and the
        // translated origin becomes the centre of rotation.
        g.translate((float) (oval.getX() * scale), (float) (oval.getY() * scale));
        g.rotate(Utilities.getFixed45Angle(oval.getRotation()));
        // Negated half width and half height put the ellipse's bounding box centred on the origin.
        g.drawOval((-Utilities.doubleToInteger(oval.getWidth() * scale / 2)),
                (-Utilities.doubleToInteger(oval.getHeight() * scale / 2)),
                Utilities.doubleToInteger(oval.getWidth() * scale),
                Utilities.doubleToInteger(oval.getHeight() * scale));
    }


    @Override
    public Rectangle getBounds() {
        // w and h are half extents, so all four corners of the unrotated box are rotated and
        // unioned; the box of those rotated corners encloses the rotated ellipse. Example, angle
        // 0, scale 1, width 20, height 10, centre 50,40: corners span -10..10 and -5..5, which
        // moves to 40,35 size 20x10 and grows to 39,34 size 22x12.
        final float angle = oval.getRotation();
        final boolean hasAngle = angle != 0f;
        final double w = oval.getWidth() * scale / 2;
        final double h = oval.getHeight() * scale / 2;

        double sinA = 0f;
        double cosA = 0f;

        final PrecisionRectangle r = new PrecisionRectangle();
        final PrecisionPoint pp = new PrecisionPoint(-w, -h);

        if (hasAngle) {
            final double a = Math.toRadians(angle);
            sinA = Math.sin(a);
            cosA = Math.cos(a);

            PointGeometry.rotatePoint(pp, sinA, cosA);
        }
        r.union(pp);

        pp.setPreciseLocation(w, h);
        if (hasAngle)
            PointGeometry.rotatePoint(pp, sinA, cosA);
        r.union(pp);

        pp.setPreciseLocation(-w, h);
        if (hasAngle)
            PointGeometry.rotatePoint(pp, sinA, cosA);
        r.union(pp);

        pp.setPreciseLocation(w, -h);
        if (hasAngle)
            PointGeometry.rotatePoint(pp, sinA, cosA);
        r.union(pp);

        // pp is reused as the scaled centre, and expand adds one unit on every side.
        pp.setPreciseLocation(oval.getX() * scale, oval.getY() * scale);
        r.translate(pp);
        r.expand(1, 1);

        bounds = Utilities.getCeilBounds(r);
        return bounds;
    }
}
