/*
 * Draws a level gate as a line from its scaled position to its second point, which is treated as
 * an offset from that position. getBounds stores that point in gatePoint and builds a box around
 * both ends; paintFigure reads gatePoint, so it draws the point fetched by the latest getBounds.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableLevelGate;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class LevelGateFeedback extends AbstractFeedback {
    EditableLevelGate levelGate;
    /**
     * The gate end as an offset from the position; set by getBounds and read by paintFigure.
     */
    private PrecisionPoint gatePoint;

    public LevelGateFeedback(EditableLevelGate levelGate) {
        this.levelGate = levelGate;
    }

    @Override
    public Rectangle getBounds() {
        gatePoint = levelGate.getPrecisePoint(1);
        // min(0, offset) picks the left or top end. For example, position (10,10), offset (-4,6)
        // and scale 2 give x = 12 - 1 and y = 20 - 1, with width 8 + 3 and height 12 + 3.
        bounds.setLocation(
                Utilities.doubleToInteger((levelGate.getX() + Math.min(0.0, gatePoint.preciseX())) * scale) - 1,
                Utilities.doubleToInteger((levelGate.getY() + Math.min(0.0, gatePoint.preciseY())) * scale) - 1
        );
        bounds.setWidth(Utilities.doubleToInteger(Math.abs(gatePoint.preciseX() * scale)) + 3);
        bounds.setHeight(Utilities.doubleToInteger(Math.abs(gatePoint.preciseY() * scale)) + 3);
        // The margin grows with scale, e.g. 10 pixels per side at scale 2.
        bounds.expand(5.0 * scale, 5.0 * scale);
        return bounds;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.translate((float) (levelGate.getX() * scale), (float) (levelGate.getY() * scale));
        PrecisionPoint startPoint = new PrecisionPoint(0, 0);
        PrecisionPoint endPoint = new PrecisionPoint(gatePoint);
        // Scales a copy, so gatePoint keeps model units.
        endPoint.scale(scale);
        Path path = new Path(null);
        DrawUtilities.pathMoveTo(path, startPoint);
        DrawUtilities.pathLineTo(path, endPoint);
        g.drawPath(path);
        path.dispose();
    }
}
