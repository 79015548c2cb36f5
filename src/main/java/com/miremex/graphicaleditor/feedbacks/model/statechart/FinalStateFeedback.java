/*
 * Draws a final-state marker as feedback centred on the state's scaled position: a circle with a
 * smaller circle inside and a translucent fill. getBounds computes a square box from the fixed
 * size 16, and paintFigure draws entirely from those bounds, so the bounds must be computed before
 * painting.
 */
package com.miremex.graphicaleditor.feedbacks.model.statechart;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.statechart.EditableFinalState;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class FinalStateFeedback extends AbstractFeedback
{
    private EditableFinalState finalState;

    public FinalStateFeedback(EditableFinalState finalState)
    {
        this.finalState = finalState;
    }

    @Override
    protected void paintFigure(Graphics g)
    {
        int right_bottom = bounds.width - 1; 
        // The inner circle is half the outer size and offset by a quarter, which centres it; with
        // width 17 the extent is 16, and the inner circle spans 4 to 12 around centre 8.
        int center = right_bottom / 2;
        int border = right_bottom / 4;
        g.translate(bounds.x, bounds.y);
        g.drawOval(0, 0, bounds.width - 1, bounds.height - 1);
        g.drawOval(border, border, center, center);
        Color bkgColorOld = g.getBackgroundColor();
        g.setBackgroundColor(g.getForegroundColor());
        int saveAlpha = g.getAlpha();
        g.setAlpha(FigureConstants.ALPHA_FEEDBACK);
        g.fillOval(0, 0, bounds.width - 1, bounds.width - 1);
        g.setBackgroundColor(bkgColorOld);
        g.setAlpha(saveAlpha);
    }

    @Override
    public Rectangle getBounds()
    {
        // This is half the scaled size and is used to centre the box; with a scaled size of 16 the
        // box starts 8 pixels up and left and is 17 wide.
        int top = Utilities.getScaled(16.0, scale * 0.5);
        bounds.x = Utilities.getScaled(finalState.getX(), scale) - top;
        bounds.y = Utilities.getScaled(finalState.getY(), scale) - top;
        bounds.width = Utilities.getScaled(16.0, scale) + 1;
        bounds.height = bounds.width; 
        return bounds;
    }
}
