/*
 * Draws the start element of an action chart as a capsule: two half-ellipse arcs closed into one
 * path, filled with the element's fill color, a flat color or a gradient, then outlined. update()
 * rebuilds the bounds, the outline path and the fill color without calling the base update, so no
 * predecessor placement or link strip applies. It must run before paintFigure, which fills the
 * path that update() builds. dispose() frees the last path.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;

public class BeginFigure extends AbstractActionFigure
{
	/**
	 * Base property set plus "Name".
	 */
	protected static final Set<String> relevantProperties;

	static
	{
		relevantProperties = new HashSet<String>(AbstractActionFigure.relevantProperties);
		relevantProperties.add("Name");
	}

	private ActionChart actionChart;
	private Path outline;

	public BeginFigure(ActionChart diagram)
	{
		super(diagram);
		this.actionChart = diagram;

	}

	@Override
	public void paintFigure(Graphics graphics)
	{
		// The outline is built relative to the chart's top-center, so painting translates there
		// first.
		graphics.translate((float)actionChart.getX(),(float) actionChart.getY());
		graphics.setAntialias(SWT.ON);
		if (fillColor == null)
		{
			if (FigureConstants.IS_WINDOWS_XP)
			{
				graphics.setBackgroundColor(FigureConstants.ACTIONCHART_COLOR);
				graphics.fillPath(outline);
			}
			else
			{
				// Gradient runs from the top-right corner of the shape to its bottom-left corner.
				Pattern grad = createPattern((float)(actionChart.getWidth() / 2),0, -(float)actionChart.getWidth() / 2, (float)actionChart.getHeight());
				graphics.setBackgroundPattern(grad);
				graphics.fillPath(outline);
				grad.dispose();
			}
		}
		else
		{
			graphics.setBackgroundColor(fillColor);
			// A custom fill uses its own alpha, which is reset to opaque so the outline is drawn
			// solid.
			graphics.setAlpha(fillColorAlpha);
			graphics.fillPath(outline);
			graphics.setAlpha(255);
		}
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setLineWidth(1);
		graphics.setForegroundColor(FigureConstants.ACTIONCHART_LINE_COLOR);
		graphics.drawPath(outline);
	}
	@Override
	public void update()
	{
		bounds.setPreciseBounds(actionChart.getX() - actionChart.getWidth() / 2 - 1,
				actionChart.getY() - 1, actionChart.getWidth() + 2,
				actionChart.getHeight() + 2);
		selectionBounds.setBounds(bounds);
		if (outline != null)
			outline.dispose();
		// The old path is disposed before it is replaced, since SWT paths hold native resources.
		outline = new Path(null);
		// Each end cap is a half-ellipse as wide as the smaller of height and width; e.g. 120x40:
		// right arc at x 20..60 from -90 to 90 degrees, left arc at x -60..-20 from 90 to 270.
		double realAxis = Math.min(actionChart.getHeight(), actionChart.getWidth());
		outline.addArc((float)actionChart.getWidth() / 2 - (float) realAxis, 0, (float) realAxis,
				(float)actionChart.getHeight(), -90, 180);
		outline.addArc(-(float)actionChart.getWidth() / 2, 0, (float) realAxis, (float)actionChart.getHeight(),
				90, 180);
		outline.close();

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
	
	@Override public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}
	
	/**
	 * Frees the outline path built by the latest update().
	 */
	public void dispose()
	{
		if (outline != null) outline.dispose();
	}
}
