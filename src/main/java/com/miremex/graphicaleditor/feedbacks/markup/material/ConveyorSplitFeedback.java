/*
 * Shows a conveyor split as a translucent filled shape with a solid outline. getBounds rebuilds
 * the shape on each call: it disposes the previous SWT path and has the split trace itself into a
 * new path at the current scale. It also records the scaled absolute location of the model as an
 * offset. paintFigure reuses that path and offset, so it depends on an earlier getBounds call.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyorSplit;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class ConveyorSplitFeedback extends AbstractFeedback {

    ///////////////////////////////////////////////////////////////////////////
    //region Fields
    ///////////////////////////////////////////////////////////////////////////

    EditableConveyorSplit split;

    /**
     * Native SWT resource owned by this feedback; replaced and disposed at each getBounds.
     */
    private Path path;
    /**
     * Scaled absolute position of the split's model; the traced path lies in coordinates relative
     * to it.
     */
    private PrecisionPoint offset = new PrecisionPoint();

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Construction
    ///////////////////////////////////////////////////////////////////////////

    public ConveyorSplitFeedback(EditableConveyorSplit split) {
        this.split = split;
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Properties
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public Rectangle getBounds() {
        Utilities.dispose(path);
        path = new Path(null);
        Utilities.getAbsoluteLocation(split.getModel(), offset);
        offset.scale(scale);
        split.addToPath(path, scale);
        Utilities.findBoundsOfPath(bounds, path);
        bounds.translate(offset);
        // Example: path bounds (0, 0, 40, 20) with offset (100, 200) become (100, 200, 40, 20),
        // then (95, 195, 50, 30) with 5 pixels added on each side.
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
        // The fill uses the foreground colour at alpha 50. The original background and alpha are
        // restored before the outline, so the outline is drawn with the caller's alpha.
        graphics.setAlpha(50);
        graphics.setBackgroundColor(foregroundColor);
        graphics.fillPath(path);
        graphics.setBackgroundColor(backgroundColor);
        graphics.setAlpha(alpha);
        graphics.drawPath(path);
    }

    //endregion
}
