/*
 * Draws a code element as a rounded rectangle that shows its comment, centered when it fits, or
 * otherwise its action code from the top-left margin. update() places the element through the base
 * class and refreshes the cached strings and comment extents only when the model strings change by
 * reference or the text width (element width minus 18) changes. paintFigure reads only those
 * caches. When the width leaves no room for text, both caches are cleared and the box is drawn
 * empty.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.util.ActionChartPresentationUtils;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Pattern;

public class CodeFigure extends AbstractActionFigure
{
	protected static final Set<String> relevantProperties;

	static
	{
		relevantProperties = new HashSet<String>(AbstractActionFigure.relevantProperties);
		relevantProperties.add("Decision Action Code");
		relevantProperties.add("Comment for Code");
	}

	private Code codeElement;
	/**
	 * Scratch rectangle reused on every paint, in local coordinates.
	 */
	private Rectangle codeBounds = new Rectangle();

	private String comment;
	private String actionCode;
	private String commentText;
	private Dimension commentExtents;
	/**
	 * Width available for text, with a 9 px margin each side; kept to detect resizing between
	 * updates.
	 */
	private double textWidth;

	public CodeFigure(Code model)
	{
		super(model);
		codeElement = model;
	}

	@Override
	public void paintFigure(Graphics graphics)
	{
		//Anti-Aliasing
		graphics.setAntialias(SWT.ON);
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setLineWidth(1);

		graphics.setForegroundColor(ColorConstants.black);

		paintLink(graphics);

		// Translates to the box's top-left corner, unlike the capsule figures, which use the
		// top-center.
		graphics.translate((float)(codeElement.getX() - codeElement.getWidth() / 2.0), (float)(codeElement.getY()));

		codeBounds.x = 0;
		codeBounds.y = 0;
		codeBounds.width = (int) codeElement.getWidth();
		codeBounds.height = (int) codeElement.getHeight();
		if (fillColor == null)
		{
			if (FigureConstants.IS_WINDOWS_XP)
			{
				graphics.setBackgroundColor(FigureConstants.ACTIONCHART_COLOR);
				graphics.fillRoundRectangle(codeBounds, 10, 10);
			}
			else
			{
				Pattern grad = createPattern(codeBounds.width, 0, 0,
						codeBounds.height);
				graphics.setBackgroundPattern(grad);
				graphics.fillRoundRectangle(codeBounds, 10, 10);
				grad.dispose();
			}
		}
		else
		{
			graphics.setBackgroundColor(fillColor);
			graphics.setAlpha(fillColorAlpha);
			graphics.fillRoundRectangle(codeBounds, 10, 10);
			graphics.setAlpha(255);
		}
		graphics.setForegroundColor(FigureConstants.ACTIONCHART_LINE_COLOR);
		graphics.drawRoundRectangle(codeBounds, 10, 10);

		// Shrinks the box by 9 px horizontally and 6 px vertically on each side to give the text
		// area and clip; e.g. 100x40 gives (9,6,82,28).
		codeBounds.expand(-9, -6);
		graphics.setClip(codeBounds);

		graphics.setAntialias(SWT.DEFAULT);

		// A non-empty comment takes precedence over code; on each axis it is centered in the full
		// box unless its extent exceeds the text area, in which case it starts at the margin.
		if (comment != null && !"".equals(comment))
		{
			graphics.setForegroundColor(FigureConstants.ACTIONCHART_COMMENT_COLOR);
			graphics.setFont(FigureConstants.ACTIONCHART_CODE_FONT);
			graphics.drawText(commentText,
					(int)(commentExtents.width > codeBounds.width ? 9 : (codeElement.getWidth() - commentExtents.width) / 2),
					(int)(commentExtents.height > codeBounds.height ? 6 : (codeElement.getHeight() - commentExtents.height) / 2));
		}
		else if (actionCode != null)
		{
			graphics.setForegroundColor(ColorConstants.black);
			graphics.setFont(FigureConstants.ACTIONCHART_CODE_FONT);

			// Code starts at the margin corner, and whatever is too long is cut off by the clip.
			graphics.drawText(actionCode, 9, 6);
		}
	}

	@Override
	public void update()
	{
		super.update();
		// Computed before textWidth is overwritten so that a resize forces both texts to refresh.
		boolean updateText = textWidth != codeElement.getWidth() - 18;
		textWidth = codeElement.getWidth() - 18;
		if (textWidth > 0)
		{
			// Reference comparison, so a new string object from the model triggers a refresh even
			// if its content is equal.
			if (comment != codeElement.getComment() || updateText)
				updateComment();
			if (actionCode != codeElement.getActionCode() || updateText)
				updateActionCode();
		}
		else
		{
			comment = null;
			actionCode = null;
		}
	}


	private void updateComment()
	{
		comment = codeElement.getComment();
		if (comment != null)
		{
			// Line breaking works from the element itself; the extents are cached for centering in
			// paintFigure.
			commentText = ActionChartPresentationUtils.breakCommentString(element);
			commentExtents = FigureUtilities.getTextExtents(commentText, FigureConstants.ACTIONCHART_CODE_FONT);
		}
	}

	private void updateActionCode()
	{
		actionCode = codeElement.getActionCode();
	}

	@Override public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}
}
