/*
 * Draws a rounded rectangle around a stock, sized from the stock's own width and height and
 * centred on its position. The outline is tight while an operation is set and the feedback is not
 * a satellite; in every other case it is 4 pixels larger on each side. getBounds reserves a square
 * large enough for either, and setting an operation repaints it.
 */
package com.miremex.graphicaleditor.feedbacks.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class StockFeedback extends AbstractFeedback {

	private EditableStock stock;
	/**
	 * Reused on each paint, so drawing makes no new rectangle.
	 */
	private Rectangle stockBounds = new Rectangle();
	
	public StockFeedback(EditableStock s) {
		stock = s;
	}
	
	@Override
	protected void paintFigure(Graphics gfx) {
		// Each coordinate is scaled from the model box, which is centred on the stock's position.
		stockBounds.x = Utilities.getScaled(stock.getX() - stock.getWidth() / 2.0, scale);
		stockBounds.y = Utilities.getScaled(stock.getY() - stock.getHeight() / 2.0, scale);
		stockBounds.width = Utilities.getScaled(stock.getWidth(), scale);
		stockBounds.height = Utilities.getScaled(stock.getHeight(), scale);

        // The empty branch keeps the outline on the stock's edge; only the else branch adds the
        // 4-pixel margin.
        if (operationClass != null && !satellite)
            ;
        else {
            stockBounds.x -= 4;
            stockBounds.y -= 4;
            stockBounds.width += 8;
            stockBounds.height += 8;
        }
        // The corner radius is 3 units at the current scale.
        int r = Utilities.getScaled(3.0, scale);
        gfx.drawRoundRectangle(stockBounds, r, r);		
	}

	@Override
	public Rectangle getBounds() {
        // The half side is the larger of the stock's width and height plus 4, so the square is
        // about twice the stock's longer side across. This leaves room for the 4-pixel margin.
        int r = Utilities.getScaled(Math.max(stock.getWidth(), stock.getHeight()), scale) + 4;
        bounds.x = Utilities.getScaled(stock.getX(), scale) - r;
        bounds.y = Utilities.getScaled(stock.getY(), scale) - r;
        bounds.width = 2 * r;
        bounds.height = 2 * r;
        return bounds;
	}

	@Override
	public void setOperation(Class<? extends IOperation> operation,  boolean satellite) {
		super.setOperation(operation, satellite);
		repaint();
	}
}
