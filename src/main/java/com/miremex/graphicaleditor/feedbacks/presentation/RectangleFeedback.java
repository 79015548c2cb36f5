/*
 * Draws a rotated rectangle outline for an editable rectangle and computes the integer box that
 * encloses it after rotation. The rectangle's x,y is its top-left corner, and both methods use it
 * as the rotation pivot. Each call reads the model and the inherited scale afresh, and getBounds
 * also stores its result in the inherited bounds field.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableRectangle;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class RectangleFeedback extends AbstractFeedback {

    /**
     * The model class shares the name Rectangle with draw2d's class, so getBounds names draw2d's
     * type in full.
     */
    private EditableRectangle<Rectangle> rectangle;

    public RectangleFeedback(EditableRectangle<Rectangle> rectangle) {
        this.rectangle = rectangle;
    }

    @Override
    protected void paintFigure(Graphics g) {
        // Translate comes before rotate so the rectangle turns about its own top-left corner.
        g.translate(Utilities.doubleToInteger(rectangle.getX() * scale), Utilities.doubleToInteger(rectangle.getY() * scale));
        g.rotate(Utilities.getFixed45Angle(rectangle.getRotation()));
        g.drawRectangle(
                0, 0,
                Utilities.doubleToInteger(Math.round(rectangle.getWidth() * scale)),
                Utilities.doubleToInteger(Math.round(rectangle.getHeight() * scale)) );
    }

    @Override
    public org.eclipse.draw2d.geometry.Rectangle getBounds() {
        // Only three corners are rotated; the fourth sits at the origin, already inside the empty
        // r. Example, angle 0, scale 1, width 30, height 20 at 5,5: r spans 0,0 to 30,20, moves to
        // 5,5 and grows to 4,4 size 32x22.
        final float angle = rectangle.getRotation();
        final boolean hasAngle = angle != 0f;
        final double w = rectangle.getWidth() * scale;
        final double h = rectangle.getHeight() * scale;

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

        // pp is reused for the scaled position to move the box onto the canvas, and expand adds a
        // one-unit margin on every side.
        pp.setPreciseLocation(rectangle.getX() * scale, rectangle.getY() * scale);
        r.translate(pp);
        r.expand(1, 1);

        bounds = Utilities.getCeilBounds(r);
        return bounds;
    }
}
