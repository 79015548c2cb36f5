/*
 * Draws a network port as a circle of radius 9 units, scaled, at its scaled position, with 24-unit
 * square bounds centred on that position.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableNetworkPort;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class NetworkPortFeedback extends AbstractFeedback {
    EditableNetworkPort networkPort;

    public NetworkPortFeedback(EditableNetworkPort networkPort) {
        this.networkPort = networkPort;
    }

    @Override
    public Rectangle getBounds() {
        // For example, at scale 1 and (50,50) the bounds run from 38 with width 24, leaving 3
        // pixels around the 18-pixel circle.
        double w = 24 * scale;
        double h = 24 * scale;
        bounds.x = (int) Math.round(networkPort.getX() * scale - w / 2);
        bounds.y = (int) Math.round(networkPort.getY() * scale - h / 2);
        bounds.width = (int) Math.floor(w);
        bounds.height = (int) Math.floor(h);
        return bounds;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.translate(Utilities.doubleToInteger(networkPort.getX() * scale),
                Utilities.doubleToInteger(networkPort.getY() * scale));
        // The cast truncates, e.g. scale 0.5 gives r = 4.
        int r = (int) (9 * scale);
        g.drawOval(new Rectangle(-r, -r, 2 * r, 2 * r));
    }
}
