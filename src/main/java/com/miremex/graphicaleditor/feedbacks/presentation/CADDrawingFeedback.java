/*
 * Draws the frame of a CAD drawing as feedback and reports its pixel bounds. The drawing's scaled
 * position is its top-left corner and also the pivot of its rotation. paintFigure translates
 * there, rotates, and outlines a width-by-height rectangle. getBounds rotates the box corners by
 * the same angle and then moves them to that position.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableCADDrawing;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * CAD Drawing feedback to present drawing's frame
 *
 */
public class CADDrawingFeedback extends AbstractFeedback {
    /**
     * Editable drawing whose position, size and rotation are read on every paint and bounds call.
     */
    private EditableCADDrawing drawing;

    public CADDrawingFeedback(EditableCADDrawing editable) {
        drawing = editable;
    }

    /**
     * Paint the figure
     */
    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.translate(Utilities.doubleToInteger(drawing.getX()*scale), Utilities.doubleToInteger(drawing.getY()*scale));
        graphics.rotate(Utilities.getFixed45Angle(drawing.getRotation()));
        graphics.drawRectangle(0, 0, Utilities.doubleToInteger(Math.round(drawing.getWidth()*scale)), Utilities.doubleToInteger(Math.round(drawing.getHeight()*scale)));
    }

    /**
     * Get figure bounds
     */
    @Override
    public Rectangle getBounds() {
        float rotation = drawing.getRotation();
        boolean hasRotation = rotation != 0;
        double sin = 0, cos = 0;
        // a and b are the scaled width and height. The corner at the origin stays at (0,0) under
        // rotation, where the new rectangle already starts, so only the other three corners are
        // rotated and unioned.
        double a = drawing.getWidth()*scale;
        double b = drawing.getHeight()*scale;
        PrecisionRectangle preciseBounds = new PrecisionRectangle();
        PrecisionPoint p = new PrecisionPoint(a, b);
        if (hasRotation) {
            double angleRad = Math.toRadians(rotation);
            sin = Math.sin(angleRad);
            cos = Math.cos(angleRad);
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
        p.setPreciseLocation(drawing.getX()*scale, drawing.getY()*scale);
        preciseBounds.translate(p);
        // One extra pixel on each side, followed by rounding up, keeps the outline's edge pixels
        // inside the bounds. Example: a 100 by 50 frame at (0,0), unrotated, ends up at
        // (-1,-1,102,52).
        preciseBounds.expand(1,1);
        bounds = Utilities.getCeilBounds(preciseBounds);
        return bounds;
    }
}
