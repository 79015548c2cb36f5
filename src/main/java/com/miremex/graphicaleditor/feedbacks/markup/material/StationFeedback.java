/*
 * Shows a station as its outline shape with a faint tint. Each getBounds call releases the old SWT
 * path and has StationFigure trace the station into a fresh path at the current scale. It also
 * stores the station model's scaled absolute location as an offset. paintFigure translates by that
 * offset and draws the stored path, so it needs a getBounds call beforehand.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.material.StationFigure;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class StationFeedback extends AbstractFeedback {

    ///////////////////////////////////////////////////////////////////////////
    //region Fields
    ///////////////////////////////////////////////////////////////////////////

    EditableStation station;

    /**
     * Scaled absolute position of the station model; the traced path is relative to it.
     */
    private PrecisionPoint offset = new PrecisionPoint();

    /**
     * Owned here; disposed before each rebuild in getBounds.
     */
    private Path path;

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Construction
    ///////////////////////////////////////////////////////////////////////////

    public StationFeedback(EditableStation station) {
        this.station = station;
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Properties
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public Rectangle getBounds() {
        Utilities.dispose(path);
        path = new Path(null);
        Utilities.getAbsoluteLocation(station.getModel(), offset);
        offset.scale(scale);
        StationFigure.addToPath(path, station, scale);
        Utilities.findBoundsOfPath(bounds, path);
        bounds.translate(offset);
        // Five pixels are added on each side, so a traced box of 30 by 30 at offset (10, 10)
        // yields bounds (5, 5, 40, 40).
        bounds.expand(5, 5);
        return bounds;
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.translate(offset);
        final Color backgroundColor = graphics.getBackgroundColor();
        final Color foregroundColor = graphics.getForegroundColor();
        final int alpha = graphics.getAlpha();
        // The tint uses the current foreground colour at alpha 50. Background and alpha are put
        // back before the outline, so later drawing sees the caller's settings.
        graphics.setAlpha(50);
        graphics.setBackgroundColor(foregroundColor);
        graphics.fillPath(path);
        graphics.setBackgroundColor(backgroundColor);
        graphics.setAlpha(alpha);
        graphics.drawPath(path);
    }

    //endregion
}
