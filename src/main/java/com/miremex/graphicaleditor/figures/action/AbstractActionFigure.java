/*
 * Base for action-chart figures. It places each element below its predecessor, keeps draw bounds
 * and selection bounds, turns the element's fill color into an SWT color, and offers shared
 * drawing helpers. update() must run before painting, because subclasses read the fillColor,
 * fillColorAlpha and bounds that it sets. BreakFigure and CodeFigure call super.update() first and
 * then rebuild their own state. When there is a predecessor, bounds grow 30 pixels upward to take
 * in the arrow that paintLink draws above the element.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.helpers.ActionChartHelper;

import java.util.Set;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractActionFigure extends AbstractFigure
{
	/**
	 * Model property names whose change affects this figure's look; subclasses copy this set into
	 * their own and add more.
	 */
	protected static final Set<String> relevantProperties = Utilities
			.createHashSet(new String[] { "x", "y", "Width", "Height", "Fill Color", "Decision Link to Previous Element" });

	protected AbstractActionElement element;
	protected Color fillColor;
	protected int fillColorAlpha;
	/**
	 * Bounds of the element body alone, without the 30-pixel link strip that update adds to
	 * bounds.
	 */
	protected Rectangle selectionBounds = new Rectangle();

	public AbstractActionFigure(AbstractActionElement element)
	{
		this.element = element;
	}

	/**
	 * Both stops use getAlpha(), and their colors are chosen by isIgnored(); callers dispose the
	 * returned pattern after filling.
	 */
	protected Pattern createPattern(float x1, float y1, float x2, float y2)
	{
		return new Pattern(null, x1, y1, x2, y2, FigureColors.ACTIONCHART_LIGHT_COLOR.getColor(isIgnored()), getAlpha(),
				FigureColors.ACTIONCHART_COLOR.getColor(isIgnored()), getAlpha());
	}

	/**
	 * Coordinates are in figure space, before any translate, so subclasses call this before
	 * translating to the element.
	 */
	public void paintLink(Graphics graphics)
	{
		if (element.getPrevious() != null)
		{
			Path link = new Path(Display.getCurrent());
			link.moveTo((float)element.getX(), (float)element.getY());
			// Vertical line from the element's top-center, going up by the spacing to the previous
			// element.
			link.lineTo((float)element.getX(), (float)(element.getY() - ActionChartHelper.getElementSpacing(element.getPrevious(), element)));
			// Arrowhead: two strokes from 4 px either side and 9 px up, meeting 1 px above the
			// top-center.
			link.moveTo((float)element.getX() - 4, (float)element.getY() - 9);
			link.lineTo((float)element.getX(), (float)element.getY() - 1);
			link.lineTo((float)element.getX() + 4, (float)element.getY() - 9);
			graphics.drawPath(link);
			link.dispose();
		}
	}

	@Override
    public void update()
	{
		AbstractActionElement prev = element.getPrevious();
		if (prev != null)
		{
			double actx, acty;
			// A Decision whose next element is not this one means this element is one of its
			// branches; getBranchOffset picks the true or false side.
			if (prev instanceof Decision && prev.getNext() != element)
			{
				Decision d = (Decision) prev;
				Point pt = ActionChartHelper.getBranchOffset(d,
						element == d.getTrueAction());
				actx = d.getX() + pt.x;
				acty = d.getY() + pt.y;
			}
			else if (prev instanceof DoWhileLoop)
			{
				actx = prev.getX();
				// If this element is not the do-while's next element, it sits inside the body at y
				// + height - doWhileHeight; otherwise it follows below the whole loop.
				if (prev.getNext() != element)
					acty = prev.getY() + (- ActionChartHelper.getDoWhileHeight((DoWhileLoop) prev) + prev.getHeight());
				else
					acty = prev.getY() + ActionChartHelper.getElementHeight(prev);
			}

			else if (prev instanceof AbstractLoop && prev.getNext() != element)
			{
				// For other loops, an element that is not the loop's next element starts at the
				// loop's bottom edge, y + height.
				AbstractLoop loop = (AbstractLoop) prev;
				actx = loop.getX();
				acty = loop.getY() + loop.getHeight();
			}
			else
			{
				// Plain sequence: directly below the predecessor's full element height, e.g. prev
				// y=100, height 40, spacing 20 gives y=160.
				actx = prev.getX();
				acty = prev.getY() + ActionChartHelper.getElementHeight(prev);
			}
			// Firing is off while x and y are written so these derived positions do not notify
			// listeners, and it is turned back on afterwards.
			element.setFireEnabled(false);
			element.setX(actx);
			element.setY(acty + ActionChartHelper.getElementSpacing(prev, element));
			element.setFireEnabled(true);
		}
		// x is the horizontal center, so left = x - width/2 - 1, with 1 px padding per side; e.g.
		// x=200, y=160, 80x40 gives (159,159,82,42).
		bounds.setPreciseBounds(element.getX() - element.getWidth() / 2 - 1,
				element.getY() - 1, element.getWidth() + 2,
				element.getHeight() + 2);
		selectionBounds.setBounds(bounds);
		if (prev != null)
		{
			bounds.y -= 30;
			bounds.height += 30;
		}

		// The previous SWT color is released before a new one is made, since update runs
		// repeatedly.
		if (fillColor != null && !fillColor.isDisposed())
			fillColor.dispose();
		if (element.getFillColor() != null)
		{
			fillColor = Utilities.createSWTColor(element.getFillColor());
			fillColorAlpha = Utilities.getAlphaOfColor(element.getFillColor());
		}
		else
			fillColor = null;
	}

	/**
	 * Hit test relative to the top-center, widened by tolerance on every side; the link strip
	 * above does not count.
	 */
	@Override public boolean containsPoint(double x, double y, int tolerance)
	{
		x -= element.getX();
		y -= element.getY();
		if (x >= -element.getWidth() / 2 - tolerance && x < element.getWidth() / 2 + tolerance
				&& y >= -tolerance && y < element.getHeight() + tolerance)
			return true;
		return false;
	}

	@Override public Rectangle getSelectionBounds()
	{
		return selectionBounds;
	}

	@Override public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}

	@Override
	public boolean isIgnored()
	{
		return element.isExcludeFromBuild();
	}
	
	/**
	 * Callers must already have translated to the element's top-center, since the clip spans x
	 * from -width/2 and y from 0.
	 */
	protected void drawTextInDiamond(Graphics g, String action, AbstractActionElement diamond, Color color)
	{
		Dimension fontSize = FigureUtilities.getTextExtents(action, FigureConstants.ACTIONCHART_CODE_FONT);
		int width = (int) diamond.getWidth();
		int height = (int) diamond.getHeight();

		// The whole text block is centered vertically, and lines are spaced by total extent height
		// divided by line count, e.g. height 30 with 2 lines steps 15.
		int startY = height / 2 - fontSize.height / 2;
		g.setClip(new Rectangle(-width / 2, 0, width, height));
		g.setForegroundColor(color);
		String preProcess = action.replace("\r", ""); //eliminating strange carriage returns
		String[] lines = preProcess.split("\n");

		for (int i = 0; i < lines.length; i++)
		{
			// Each line is centered horizontally around x=0.
			int x = -FigureUtilities.getTextExtents(lines[i], FigureConstants.ACTIONCHART_CODE_FONT).width / 2;
			int y = startY + i * (fontSize.height / lines.length);
			g.drawText(lines[i], x, y);
		}
	}
}
