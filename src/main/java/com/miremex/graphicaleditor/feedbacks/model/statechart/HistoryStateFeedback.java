/*
 * Draws a history-state marker as feedback centred on the state's scaled position: a translucent
 * filled circle with an H inside. getBounds sets a square box from the fixed size 16. paintFigure
 * draws in box-relative coordinates taken from those bounds, so it depends on getBounds having
 * run.
 */
package com.miremex.graphicaleditor.feedbacks.model.statechart;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.statechart.EditableHistoryState;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class HistoryStateFeedback extends AbstractFeedback
{
    private EditableHistoryState historyState;

    public HistoryStateFeedback(EditableHistoryState historyState)
    {
        this.historyState = historyState;
    }

    @Override
    protected void paintFigure(Graphics g)
    {
    	g.translate(bounds.x, bounds.y);
        g.drawOval(0, 0, bounds.width - 1, bounds.width - 1);
        Color bkgColorOld = g.getBackgroundColor();
        g.setBackgroundColor(g.getForegroundColor());
        int saveAlpha = g.getAlpha();
        g.setAlpha(FigureConstants.ALPHA_FEEDBACK);
        g.fillOval(0, 0, bounds.width - 1, bounds.width - 1);
        g.setBackgroundColor(bkgColorOld);
        g.setAlpha(saveAlpha);
    	// The H is placed by fractions of the extent: posts at two fifths from each side, running
    	// from a quarter to three quarters of the height, joined at the middle. With width 17 the
    	// posts are at x 6 and 10 from y 4 to 12, and the bar is at y 8.
    	int wo4 = (bounds.width - 1)/4;
    	int wo2 = (bounds.width - 1)/2;
    	int wo52 = 2*(bounds.width - 1)/5;
    	int wo43 = (bounds.width - 1) - wo52;
        g.drawLine(wo52, wo4, wo52, (bounds.width - 1) - wo4);
        g.drawLine(wo43, wo4, wo43, (bounds.width - 1) - wo4);
        g.drawLine(wo52, wo2, wo43, wo2);
    }

    @Override
    public Rectangle getBounds()
    {
        int w = Utilities.getScaled(16.0, scale);
        int wo2 = w/2;
        bounds.x = Utilities.getScaled(historyState.getX(), scale) - wo2;
        bounds.y = Utilities.getScaled(historyState.getY(), scale) - wo2;
        bounds.width = w + 1;
        bounds.height = bounds.width;
        return bounds;
    }
}
