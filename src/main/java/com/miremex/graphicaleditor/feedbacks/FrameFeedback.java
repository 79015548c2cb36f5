/*
 * Draws a dashed rectangle outlining an EditableFrame. Its bounds are recomputed from the frame's
 * position and size at the current scale whenever they are requested.
 */
package com.miremex.graphicaleditor.feedbacks;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.EditableFrame;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public class FrameFeedback extends AbstractFeedback
{
	private EditableFrame frame;

	public FrameFeedback(EditableFrame frame)
	{
		this.frame = frame;
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		graphics.setLineStyle(SWT.LINE_CUSTOM);
		graphics.setLineDash(FigureConstants.FRAME_LINE_DASH);
		
		// Draws in bounds-local coordinates. The extra unit added to width and height in getBounds
		// is taken back here, so the outline fits inside the bounds.
		graphics.translate(bounds.x, bounds.y);
		graphics.drawRectangle(0, 0, bounds.width - 1, bounds.height - 1);
	}

	@Override
	public Rectangle getBounds()
	{
		bounds.x = Utilities.getScaled(frame.getX(), scale);
		bounds.y = Utilities.getScaled(frame.getY(), scale);
		bounds.width = Utilities.getScaled(frame.getWidth(), scale) + 1;
		bounds.height = Utilities.getScaled(frame.getHeight(), scale) + 1;
		return bounds;
	}
}
