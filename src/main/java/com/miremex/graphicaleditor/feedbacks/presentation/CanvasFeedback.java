/*
 * Outlines a canvas as a rotated rectangle for operation feedback and reports its pixel bounds.
 * The scaled canvas position is the rectangle's top-left corner and the point it rotates about.
 * Painting and bounds both follow that rule, so the outline stays inside the reported area.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableCanvas;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Canvas figure feedback for operations
 *
 */
public class CanvasFeedback extends AbstractFeedback {

    /**
     * Editable canvas supplying position, size and rotation.
     */
    private EditableCanvas canvas;

    /**
     * Feedback in scale of figure
     * @param ec figure
     */
    public CanvasFeedback(EditableCanvas ec) {
        canvas = ec;
    }

    /**
     * Paint the figure
     */
    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.translate(Utilities.doubleToInteger(canvas.getX()*scale), Utilities.doubleToInteger(canvas.getY()*scale));
        graphics.rotate(Utilities.getFixed45Angle(canvas.getRotation()));
        graphics.drawRectangle(0, 0, Utilities.doubleToInteger(Math.round(canvas.getWidth()*scale)), Utilities.doubleToInteger(Math.round(canvas.getHeight()*scale)));
    }

    /**
     * Get figure bounds
     */
    @Override
    public Rectangle getBounds() {
        float rotation = canvas.getRotation();
        boolean hasRotation = rotation != 0;

        // a and b are the scaled width and height. The origin corner is unchanged by rotation and
        // already lies in the new rectangle at (0,0), so it is never unioned explicitly.
        double a = canvas.getWidth()*scale, b = canvas.getHeight()*scale;
        double sin = 0, cos = 0;

        PrecisionRectangle preciseBounds = new PrecisionRectangle();
        PrecisionPoint p = new PrecisionPoint(a, b);
        if (hasRotation) {
            double angleRad = Math.toRadians(rotation);
            sin = Math.sin(angleRad);
            cos = Math.cos(angleRad);
            // Sin and cos are computed once and reused for the remaining corners. With no rotation
            // they stay 0 and are never used.
            PointGeometry.rotate(p, sin, cos);
        }
        preciseBounds.union(p);
        p.setPreciseLocation(0,b);
        if (hasRotation)
            PointGeometry.rotate(p, sin, cos);
        preciseBounds.union(p);
        p.setPreciseLocation(a,0);
        if (hasRotation)
            PointGeometry.rotate(p, sin, cos);
        preciseBounds.union(p);
        p.setPreciseLocation(canvas.getX()*scale, canvas.getY()*scale);
        preciseBounds.translate(p);
        // One pixel is added on every side before rounding up, so a rotated outline's edge pixels
        // fall inside the bounds.
        preciseBounds.expand(1,1);
        bounds = Utilities.getCeilBounds(preciseBounds);
        return bounds;
    }

}
