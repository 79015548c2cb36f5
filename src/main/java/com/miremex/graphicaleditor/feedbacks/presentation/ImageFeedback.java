/*
 * Draws a rotated outline of an image as editing feedback and reports the integer box that
 * encloses it. paintFigure and getBounds read the image's position, size and rotation on every
 * call and multiply them by the inherited scale, so the feedback follows the image without keeping
 * copies. The image's x,y is its top-left corner and is also the rotation pivot in both methods.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableImage;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class ImageFeedback extends AbstractFeedback {

    private EditableImage image;


    public ImageFeedback(EditableImage image) {
        this.image = image;
    }

    @Override
    protected void paintFigure(Graphics g) {
        // The origin moves to the scaled image position before rotating, so rotation pivots on the
        // image's top-left corner and the rectangle is drawn from 0,0.
        g.translate(Utilities.doubleToInteger(image.getX() * scale), Utilities.doubleToInteger(image.getY() * scale));
        g.rotate(Utilities.getFixed45Angle(image.getRotation()));
        g.drawRectangle(
                0, 0,
                Utilities.doubleToInteger(Math.round(image.getWidth() * scale)),
                Utilities.doubleToInteger(Math.round(image.getHeight() * scale)) );
    }


    /**
     * r starts as an empty rectangle at the origin, which already covers the unrotated corner at
     * 0,0, so only the other three corners are rotated and unioned. Example, angle 0, scale 2,
     * width 10, height 5, x 3: r spans 0,0 to 20,10, moves by 6 to x 6, then grows to x 5, width
     * 22.
     */
    @Override
    public Rectangle getBounds() {
        final float angle = image.getRotation();
        final boolean hasAngle = angle != 0f;
        final double w = image.getWidth() * scale;
        final double h = image.getHeight() * scale;

        double sinA = 0f;
        double cosA = 0f;

        final PrecisionRectangle r = new PrecisionRectangle();
        final PrecisionPoint pp = new PrecisionPoint(w, h);

        if (hasAngle) {
            final double a = Math.toRadians(angle);
            sinA = Math.sin(a);
            cosA = Math.cos(a);

            // Sine and cosine are computed once here and reused for all three corners.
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

        // pp is reused as the scaled position, moving the box from image-relative to canvas
        // coordinates; expand then adds one unit on every side for the outline.
        pp.setPreciseLocation(image.getX() * scale, image.getY() * scale);
        r.translate(pp);
        r.expand(1, 1);

        bounds = Utilities.getCeilBounds(r);
        return bounds;
    }
}
