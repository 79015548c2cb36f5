/*
 * Draws a rectangular outline around a text file element at the current scale. getBounds fills the
 * inherited bounds field from the element's position, and paintFigure draws from it. setOperation
 * repaints, so the outline switches between full size and a 2 px inset.
 */
package com.miremex.graphicaleditor.feedbacks.connectivity;

import com.miremex.graphicaleditor.editable.model.EditableTextFile;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class TextFileFeedback extends AbstractFeedback
{
	private EditableTextFile textFile;

	public TextFileFeedback(EditableTextFile textFile)
	{
		this.textFile = textFile;
	}

	@Override
	protected void paintFigure(final Graphics graphics)
	{
		if (operationClass != null)
		{
			// The inset box starts 2 px in and is 5 px smaller. Because of drawRectangle's extra
			// pixel, that leaves 2 px free on each side of the full-size outline.
			graphics.drawRectangle(bounds.x + 3 - 1, bounds.y + 3 - 1, bounds.width + 1 - 6, bounds.height + 1 - 6);
		} else
		{
			graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		}
	}

	@Override
	public Rectangle getBounds()
	{
		double paddingX = scale * 19;
		double paddingY = scale * 23;
		// At scale 2 and y 50, floor(100 - 23) + 1 gives 78, and a height of 46 runs to 123.
		bounds.x = (int) Math.floor(textFile.getX() * scale - paddingX / 2) + 1;
		bounds.y = (int) Math.floor(textFile.getY() * scale - paddingY / 2) + 1;
		bounds.width = (int) Math.floor(paddingX);
		bounds.height = (int) Math.floor(paddingY);

		return bounds;
	}

	@Override
	public void setOperation(Class< ? extends IOperation> operationClass, boolean primary)
	{
		super.setOperation(operationClass, primary);
		repaint();
	}
}
