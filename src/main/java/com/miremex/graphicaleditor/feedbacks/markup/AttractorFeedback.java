/*
 * Draws attractor feedback: a fixed-size crosshair with a small ring at the scaled position, plus
 * a larger scale-limited circle except in satellite mode or during creation. During creation it
 * also draws an arrow for the rotation. The bounds are a 150-unit square centred on the position.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.editable.markup.EditableAttractor;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.CreateOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class AttractorFeedback extends AbstractFeedback {
    private EditableAttractor attractor;

    public AttractorFeedback(EditableAttractor editable) {
        this.attractor = editable;
    }

    @Override
    public Rectangle getBounds() {
        // For example, with scale 0.5 at (100,40) the square is 75 pixels, x = round(50 - 37.5) =
        // 13 and y = round(20 - 37.5) = -17.
        double w = 150 * scale;
        double h = 150 * scale;
        bounds.x = (int) Math.round(attractor.getX() * scale - w / 2);
        bounds.y = (int) Math.round(attractor.getY() * scale - h / 2);
        bounds.width = (int) Math.floor(w);
        bounds.height = (int) Math.floor(h);
        return bounds;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.translate(attractor.getPosition().getScaled(getScale()));

        // The radius is 20 pixels at scale 1 or above and shrinks below that, e.g. 10 at scale
        // 0.5.
        int r = (int) (20 * Math.min(1.0, scale));
        if (!satellite && operationClass != CreateOperation.class) {
            g.drawOval(-r, -r, 2 * r, 2 * r);
        }
        // The crosshair arms and the inner ring use fixed pixel sizes at every scale.
        r = 4;
        int r1 = 7;
        g.drawLine(r, 0, r1, 0);
        g.drawLine(-r, 0, -r1, 0);
        g.drawLine(0, -r, 0, -r1);
        g.drawLine(0, r, 0, r1);
        r = 3;
        g.drawOval(-r, -r, 2 * r, 2 * r);
        if (operationClass == CreateOperation.class) {
            // The arrow is drawn at the attractor rotation plus 90 degrees.
            DrawUtilities.drawAttractorArrow(g, attractor.getRotation() + 90);
        }
    }
}
