/*
 * Draws an arc shape as editing feedback and reports the pixel area it covers. Both methods place
 * the arc at its scaled position and treat that point as the centre of the arc's ellipse, so width
 * and height are halved on each side of it. paintFigure rotates the graphics and draws the arc as
 * an SWT path. While an arc angle, end point or middle point operation is active, it also draws a
 * dotted full ellipse. getBounds rotates the four corners of the ellipse's box by the same
 * rotation and unions them.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.ArcAngleOperation;
import com.miremex.graphicaleditor.operations.ArcEndPointOperation;
import com.miremex.graphicaleditor.operations.ArcMiddlePointOperation;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

/**
 * Feedback to present arc shape
 *
 */
public class ArcFeedback extends AbstractFeedback {

    /**
     * Editable arc whose position, size, rotation and angles are read again on every paint and
     * bounds call.
     */
    private EditableArc arc;

    public ArcFeedback(EditableArc editable) {
        arc = editable;
    }

    /**
     * Paint the figure
     */
    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.translate((float)(arc.getX()*scale), (float)(arc.getY()*scale));
        graphics.rotate(Utilities.getFixed45Angle(arc.getRotation()));
        int w = Utilities.doubleToInteger(arc.getWidth() * scale / 2);
        int h = Utilities.doubleToInteger(arc.getHeight() * scale / 2);

        // draw outer ellipse
        if (operationClass == ArcAngleOperation.class || operationClass == ArcEndPointOperation.class || operationClass == ArcMiddlePointOperation.class) {
            // The full ellipse is only a guide for the three arc operations above, so every other
            // operation draws the arc alone.
            graphics.setLineStyle(SWT.LINE_DOT);
            graphics.setAntialias(SWT.ON);
            graphics.drawOval(-w, -h, Utilities.doubleToInteger(arc.getWidth()*scale), Utilities.doubleToInteger(arc.getHeight()*scale));
        }

        // draw arc
        graphics.setLineStyle(SWT.LINE_SOLID);
        graphics.setAntialias(SWT.OFF);
        Path path = new Path(Display.getCurrent());
        // Both angles are negated because SWT counts positive angles counter-clockwise, and the
        // arc's own angles are drawn in the opposite sense.
        path.addArc(-w, -h, Utilities.doubleToInteger(arc.getWidth()*scale), Utilities.doubleToInteger(arc.getHeight()*scale), -(float)arc.getStartAngle(), -(float)arc.getAngle());
        graphics.drawPath(path);
        // The path holds a native SWT resource, so it is released as soon as it has been drawn.
        path.dispose();
    }

    /**
     * Get figure bounds
     */
    @Override
    public Rectangle getBounds() {
        float rotation = arc.getRotation();
        boolean hasRotation = rotation != 0;

        double sin = 0, cos = 0;
        // a and b are the scaled half-axes. Bounds come from the ellipse's full box rather than
        // the swept part, so they cover the arc at any start and sweep angle.
        double a = arc.getWidth()*scale / 2,
                b = arc.getHeight()*scale / 2;
        PrecisionRectangle preciseBounds = new PrecisionRectangle();

        PrecisionPoint p = new PrecisionPoint(-a, -b);
        if (hasRotation) {
            double angleRad = Math.toRadians(rotation);
            sin = Math.sin(angleRad);
            cos = Math.cos(angleRad);
            PointGeometry.rotate(p, sin, cos);
        }
        preciseBounds.union(p);

        p.setPreciseLocation(a, b);
        if (hasRotation)
            PointGeometry.rotate(p, sin, cos);
        preciseBounds.union(p);

        p.setPreciseLocation(-a,b);
        if (hasRotation)
            PointGeometry.rotate(p, sin, cos);
        preciseBounds.union(p);

        p.setPreciseLocation(a,-b);
        if (hasRotation)
            PointGeometry.rotate(p, sin, cos);
        preciseBounds.union(p);

        p.setPreciseLocation(arc.getX()*scale, arc.getY()*scale);
        // Example: width 100, height 50, scale 2, no rotation, position (10,20). The corners span
        // (-100,-50,200,100), the shift by (20,40) gives (-80,-10,200,100), and expand(1,1) gives
        // (-81,-11,202,102) before rounding up.
        preciseBounds.translate(p);
        preciseBounds.expand(1,1);
        bounds = Utilities.getCeilBounds(preciseBounds);
        return bounds;
    }

}
