/*
 * Draws a point node at its scaled position, in one of two styles. In the network editor, nodes
 * with radius below 2 get a 6-unit square and larger ones a circle of their radius. Elsewhere the
 * radius circle is drawn with a translucent FEEDBACK_COLOR fill, plus a 2-pixel centre ring and an
 * extra 8-unit ring when the radius is below 8. getBounds covers the radius plus 8 units plus 10
 * pixels on every side.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditablePointNode;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class PointNodeFeedback extends AbstractFeedback {
    private EditablePointNode pointNode;

    public PointNodeFeedback(EditablePointNode editable) {
        this.pointNode = editable;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.translate(Utilities.doubleToInteger(pointNode.getX() * scale),
                Utilities.doubleToInteger(pointNode.getY() * scale));
        // r is in model units and fr in pixels.
        double r = pointNode.getModel().getRadius();
        float fr = (float) (r * scale);
        if (pointNode.isNetworkEditor()) {
            if (r < 2) {
                // Integer division truncates toward zero, so scale 1.5 gives ds = 9 and a square
                // from -4 to 5.
                int ds = (int) (6 * scale);
                g.drawRectangle(-ds / 2, -ds / 2, ds, ds);
            } else {
                Path path = new Path(null);
                path.addArc(-fr, -fr, 2 * fr, 2 * fr, 0, 360);
                g.drawPath(path);
                path.dispose();
            }
        } else {
            Path path = new Path(null);
            path.addArc(-fr, -fr, 2 * fr, 2 * fr, 0, 360);
            g.drawPath(path);
            // Alpha and background are restored after the fill so they do not carry over to later
            // drawing.
            int oldAl = g.getAlpha();
            g.setAlpha(40);
            Color old = g.getBackgroundColor();
            g.setBackgroundColor(FEEDBACK_COLOR);
            g.fillPath(path);
            g.setBackgroundColor(old);
            g.setAlpha(oldAl);
            path.dispose();
            path = new Path(null);
            // The centre ring stays 2 pixels at any scale.
            float fr2 = 2;
            path.addArc(-fr2, -fr2, 2 * fr2, 2 * fr2, 0, 360);
            if (r < 8) {
                fr2 = (float) (8 * scale);
                path.addArc(-fr2, -fr2, 2 * fr2, 2 * fr2, 0, 360);
            }
            g.drawPath(path);
            path.dispose();
        }
    }

    @Override
    public Rectangle getBounds() {
        // The half side is (radius + 8) × scale + 10; for example radius 5 at scale 2 gives 36, a
        // 72-pixel square.
        int ds = (int) ((pointNode.getRadius() + 8) * scale + 10);
        bounds.x = Utilities.doubleToInteger(pointNode.getX() * scale) - ds;
        bounds.y = Utilities.doubleToInteger(pointNode.getY() * scale) - ds;
        bounds.width = 2 * ds;
        bounds.height = 2 * ds;
        return bounds;
    }
}
