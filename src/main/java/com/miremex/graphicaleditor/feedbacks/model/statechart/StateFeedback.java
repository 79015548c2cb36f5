/*
 * Draws a rounded-rectangle outline of a state as feedback at its scaled position. getBounds
 * computes the scaled shape size and corner radius that paintFigure reads, so it must run before
 * painting.
 */
package com.miremex.graphicaleditor.feedbacks.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.statechart.EditableState;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class StateFeedback extends AbstractFeedback
{
    private EditableState state;
	/**
	 * Only width and height are ever set; x and y stay 0, so the shape starts at the translated
	 * origin.
	 */
	private Rectangle shapeRectangle = new Rectangle();
	private int cornerRadius;

    public StateFeedback(EditableState state)
    {
        this.state = state;
	}

	@Override
	protected void paintFigure(Graphics g)
	{
    	g.translate( 
    			Utilities.getScaled(state.getX(), scale), 
    			Utilities.getScaled(state.getY(), scale));
        
        g.drawRoundRectangle(shapeRectangle, cornerRadius, cornerRadius);
	}

	@Override
    public Rectangle getBounds()
    {
    	shapeRectangle.width = Utilities.getScaled(state.getWidth(), scale);
        shapeRectangle.height = Utilities.getScaled(state.getHeight(), scale);
        
        cornerRadius = Utilities.getScaled(17.0, scale);
        bounds.x = Utilities.getScaled(state.getX(), scale);
        bounds.y = Utilities.getScaled(state.getY(), scale);
        // Two extra pixels keep the outline's right and bottom edges inside the bounds.
        bounds.width = shapeRectangle.width + 2;
        bounds.height = shapeRectangle.height + 2;
        return bounds;
    }
}
