/*
 * Draws a break element as the same capsule shape as the start element, with a glyph inside: a
 * circular arrow when the element is a continue, and a cross otherwise. update() first runs the
 * base placement under the predecessor, then rebuilds the path relative to the element's
 * top-center. paintFigure draws the link arrow before translating there, then fills, outlines and
 * draws the glyph.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.objectmodel.elements.graphical.action.Break;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;

public class BreakFigure extends AbstractActionFigure implements Disposable
{

	/**
	 * Adds the continue flag so that toggling it repaints the glyph.
	 */
	protected static final Set<String> relevantProperties;

	static
	{
		relevantProperties = new HashSet<String>(AbstractActionFigure.relevantProperties);
		relevantProperties.add("Decision Break is Continue");
	}

	private Break breakElement;
	private Path outline;

	public BreakFigure(Break agent)
	{
		super(agent);
		breakElement = agent;
	}

	@Override
	public void paintFigure(Graphics graphics)
	{
		//Anti-Aliasing
		graphics.setAntialias(SWT.ON);
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setLineWidth(1);

		graphics.setForegroundColor(ColorConstants.black);

		// The link uses untranslated figure coordinates, so it must be drawn before the translate
		// below.
		paintLink(graphics);

		graphics.translate((float)breakElement.getX(),(float) breakElement.getY());

		if (fillColor == null)
		{
			if (FigureConstants.IS_WINDOWS_XP)
			{
				graphics.setBackgroundColor(FigureConstants.ACTIONCHART_COLOR);
				graphics.fillPath(outline);
			}
			else
			{
				// Int casts truncate the corners, e.g. width 45 gives a half-width of 22.
				Pattern grad = createPattern((int) breakElement.getWidth() / 2, 0,
						-(int) breakElement.getWidth() / 2, (int) (breakElement.getHeight()));
				graphics.setBackgroundPattern(grad);
				graphics.fillPath(outline);
				grad.dispose();
			}
		}
		else
		{
			graphics.setBackgroundColor(fillColor);
			graphics.setAlpha(fillColorAlpha);
			graphics.fillPath(outline);
			graphics.setAlpha(255);
		}
		graphics.setForegroundColor(FigureConstants.ACTIONCHART_LINE_COLOR);
		graphics.drawPath(outline);
		// Continue glyph: a circle centered at local (0,10), stroked 270 degrees clockwise from
		// the top, with a filled triangle near its upper left as the tip.
		if (breakElement.isContinue())
		{
			graphics.setForegroundColor(FigureConstants.ACTIONCHART_BREAK_COLOR);
			graphics.setLineWidth(3);
			graphics.drawArc(-5, 5, 10, 10, 90, -270);
			graphics.setBackgroundColor(FigureConstants.ACTIONCHART_BREAK_COLOR);
			graphics.fillPolygon(new int[] { -5, 6, -1, 11, -8, 11 });
		}
		else
		{
			// Break glyph: two diagonals crossing over the same 10x10 square.
			graphics.setLineWidth(3);
			graphics.setForegroundColor(FigureConstants.ACTIONCHART_BREAK_COLOR);
			graphics.drawLine(-5, 5, 5, 15);
			graphics.drawLine(5, 5, -5, 15);
		}
	}
	@Override
	public void update()
	{
		super.update();
		if (outline != null)
			outline.dispose();
		outline = new Path(null);
		// Same capsule construction as BeginFigure, sized from the break element after the base
		// class has positioned it.
		double realAxis = Math.min(breakElement.getHeight(), breakElement.getWidth());
		outline.addArc((float)breakElement.getWidth() / 2 - (float) realAxis, 0, (float) realAxis,
				(float)breakElement.getHeight(), -90, 180);
		outline.addArc(-(float)breakElement.getWidth() / 2, 0, (float) realAxis, (float)breakElement.getHeight(),
				90, 180);
		outline.close();
	}

	@Override public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}
	
	/**
	 * Frees the outline path for the Disposable interface.
	 */
	@Override
	public void dispose()
	{
		if (outline != null) outline.dispose();
	}
}
