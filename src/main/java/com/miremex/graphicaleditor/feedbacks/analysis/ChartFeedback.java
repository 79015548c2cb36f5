/*
 * Draws a chart's outline at the current scale: the outer frame, the inner plotting area set in by
 * the four area margins, and a dividing line for the legend when the model shows one. Coordinates
 * are relative to the chart after the graphics is translated to the chart's scaled origin.
 * getBounds covers the same frame.
 */
package com.miremex.graphicaleditor.feedbacks.analysis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ChartFeedback extends AbstractFeedback
{
	private EditableChart chart;

	public ChartFeedback(final EditableChart chart)
	{
		this.chart = chart;
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		graphics.translate(Utilities.doubleToInteger(chart.getX() * scale),Utilities.doubleToInteger(chart.getY() * scale));
		int width = Utilities.doubleToInteger(chart.getWidth() * scale);
		int height = Utilities.doubleToInteger(chart.getHeight() * scale);
		graphics.drawRectangle(0,0,width,height);
		// Margins are read by index as top, right, bottom and left.
		int marginTop = Utilities.doubleToInteger(chart.getAreaMargin(0) * scale);
		int marginRight = Utilities.doubleToInteger(chart.getAreaMargin(1) * scale);
		int marginBottom = Utilities.doubleToInteger(chart.getAreaMargin(2) * scale);
		int marginLeft = Utilities.doubleToInteger(chart.getAreaMargin(3) * scale);
		int legendSize;
		// The legend band is added to the margin on its own side, so the inner rectangle leaves
		// room for it. For example, a 30 px south legend with a 10 px bottom margin gives 40.
		if (chart.getModel().isShowLegend())
		{
			legendSize = Utilities.doubleToInteger(chart.getLegendSize() * scale);
			if(chart.getLegendPlace() == PlaceEnum.NORTH)
			{
				marginTop += legendSize;
			}
			else if(chart.getLegendPlace() == PlaceEnum.EAST)
			{
				marginRight += legendSize;
			}
			else if(chart.getLegendPlace() == PlaceEnum.SOUTH)
			{
				marginBottom += legendSize;
			}
			else if(chart.getLegendPlace() == PlaceEnum.WEST)
			{
				marginLeft += legendSize; 
			}			
		}
		
		graphics.drawRectangle(marginLeft,marginTop,width - marginRight - marginLeft, height - marginBottom - marginTop);
		// The divider sits legendSize in from the legend's edge and stops 10 px short of both
		// ends. With width 200 and legendSize 30, a south legend gets a line at y 170 running from
		// x 10 to 190.
		if (chart.getModel().isShowLegend())
		{
			if(chart.getLegendPlace() == PlaceEnum.SOUTH)
			{
				legendSize = Utilities.doubleToInteger(chart.getLegendSize() * scale);
				int legendYPosition = height - legendSize;
				
				graphics.drawLine(10, legendYPosition, width - 10, legendYPosition);
			}
			else if(chart.getLegendPlace() == PlaceEnum.NORTH)
			{
				legendSize = Utilities.doubleToInteger(chart.getLegendSize() * scale);
				int legendYPosition = legendSize;
				
				graphics.drawLine(10,legendYPosition, width - 10, legendYPosition);
			}
			else if(chart.getLegendPlace() == PlaceEnum.WEST)
			{
				legendSize = Utilities.doubleToInteger(chart.getLegendSize() * scale);
				int legendXPosition = legendSize;
				
				graphics.drawLine(legendXPosition, 10,legendXPosition, height - 10);
			}
			else
			{
				legendSize = Utilities.doubleToInteger(chart.getLegendSize() * scale);
				int legendXPosition = width - legendSize;
				
				graphics.drawLine(legendXPosition,marginTop/2,legendXPosition, height - 10);
			}	
		}	
	}

	@Override
	public Rectangle getBounds()
	{
		bounds.x = Utilities.doubleToInteger(chart.getX() * scale);
		bounds.y = Utilities.doubleToInteger(chart.getY() * scale);
		// The extra two pixels cover the outline drawn by drawRectangle, which reaches one pixel
		// past the width and height it is given.
		bounds.width = Utilities.doubleToInteger(chart.getWidth() * scale) + 2;
		bounds.height = Utilities.doubleToInteger(chart.getHeight() * scale) + 2;
		return bounds;
	}
}
