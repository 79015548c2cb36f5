/*
 * Draws an oval ring centred on an analysis element at the current scale. getBounds refills the
 * inherited bounds field from the element, and paintFigure draws from that field. setOperation
 * repaints, so the ring switches between full size and a smaller inset ring.
 */
package com.miremex.graphicaleditor.feedbacks.analysis;

import com.miremex.graphicaleditor.editable.analysis.EditableAnalysisElement;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.IOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class AnalysisDataFeedback extends AbstractFeedback
{
	private EditableAnalysisElement analysisData;
	
	public AnalysisDataFeedback(final EditableAnalysisElement data)
	{
		analysisData = data;
	}

	@Override
	protected void paintFigure(final Graphics graphics)
	{
		// When an operation class is set, the ring moves 2 px inside on every side. At scale 1 the
		// bounds are 22 px, so drawOval gets 17 instead of 21.
		if (operationClass != null)
		{
			graphics.drawOval(bounds.x + 3 - 1, bounds.y + 3 - 1, bounds.width + 1 - 6, bounds.height + 1 - 6);
		} else
		{
			graphics.drawOval(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		}
	}

	@Override
	public Rectangle getBounds()
	{
		// At scale 1, size is 22. An element at (50, 50) therefore gets bounds (39, 39, 22, 22).
		double size = 16 * scale + 6;
		bounds.x = (int) Math.round(analysisData.getX() * scale - size / 2d);
		bounds.y = (int) Math.round(analysisData.getY() * scale - size / 2d);
		// same width and height so the oval is drawn as a circle
		bounds.width = bounds.height = (int) Math.ceil(size);
		return bounds;
	}

	@Override
	public void setOperation(final Class< ? extends IOperation> operationClass, final boolean primary)
	{
		super.setOperation(operationClass, primary);
		repaint();
	}
}
