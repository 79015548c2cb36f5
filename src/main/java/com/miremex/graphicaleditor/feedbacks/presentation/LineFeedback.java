/*
 * Draws a single segment as feedback for an editable line and computes a box around it. The
 * segment starts at the line's x,y position and ends at the line's point 1, rotated by the line's
 * rotation and treated as an offset from that start. paintFigure and getBounds both recompute that
 * end into the shared field p.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableLine;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

public class LineFeedback extends AbstractFeedback {

    private EditableLine line;

    private PrecisionPoint p;


    public LineFeedback(EditableLine line) {
        this.line = line;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.translate(Utilities.doubleToInteger(line.getX() * scale), Utilities.doubleToInteger(line.getY() * scale));

        // Point 1 is rotated in unscaled units and scaled only when drawn, since the Graphics
        // origin already sits at the start.
        p = line.getPrecisePoint(1);
        PointGeometry.rotatePoint(p, line.getRotation());

        g.drawLine(0, 0,
                Utilities.doubleToInteger(p.preciseX() * scale),
                Utilities.doubleToInteger(p.preciseY() * scale));
    }

    @Override
    public Rectangle getBounds() {

        p = line.getPrecisePoint(1);
        PointGeometry.rotatePoint(p, line.getRotation());

        // The box starts at the smaller of start and end on each axis, minus one, and spans the
        // absolute offset plus 3. Example, scale 1, x 10, offset x -4: left edge 5, width 7,
        // covering 5 through 11.
        bounds.setLocation(
                Utilities.doubleToInteger((line.getX() + Math.min(0, p.preciseX())) * scale) - 1,
                Utilities.doubleToInteger((line.getY() + Math.min(0, p.preciseY())) * scale) - 1);

        bounds.setWidth(Utilities.doubleToInteger(Math.abs(p.preciseX() * scale)) + 3);
        bounds.setHeight(Utilities.doubleToInteger(Math.abs(p.preciseY() * scale)) + 3);

        return bounds;
    }
}
