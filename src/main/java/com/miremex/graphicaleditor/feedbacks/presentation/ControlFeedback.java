/*
 * Draws an unrotated rectangle outline around a control at its scaled position and size, and
 * reports matching bounds.
 */
package com.miremex.graphicaleditor.feedbacks.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableControl;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ControlFeedback extends AbstractFeedback {

    /**
     * Editable control whose position and size are read on each call.
     */
    private EditableControl control;

    /**
     * Feedback in scale of figure
     * @param ec figure
     */
    public ControlFeedback(EditableControl ec) {
        control = ec;
    }

    /**
     * Paint the figure
     */
    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.translate(Utilities.doubleToInteger(control.getX()*scale), Utilities.doubleToInteger(control.getY()*scale));
        graphics.drawRectangle(0, 0, Utilities.doubleToInteger(control.getWidth()*scale), Utilities.doubleToInteger(control.getHeight()*scale));
    }

    /**
     * Get figure bounds
     */
    @Override
    public Rectangle getBounds() {
        // Writes into the inherited bounds rectangle and returns that same object. Width and
        // height get one extra pixel because drawRectangle covers one more column and row than the
        // size given. Example: a 40-wide control at scale 1.5 gets bounds 61 wide.
        bounds.setBounds(
                Utilities.doubleToInteger(control.getX()*scale),
                Utilities.doubleToInteger(control.getY()*scale),
                Utilities.doubleToInteger(control.getWidth()*scale)+1,
                Utilities.doubleToInteger(control.getHeight()*scale)+1);
        return bounds;
    }
}
