/*
 * Builds a 2D histogram chart with one colored expression per selected histogram data element.
 * Each expression is labelled with the element's name, and its value is that name put through
 * expressionFormat, which is "%s" unless the four-argument constructor supplied another.
 */
package com.miremex.actions.edit.chart;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;
import com.miremex.util.IdGenerator;

public class CreateHistogram2DAction extends AbstractCreateChartAction<Histogram2D, Histogram2DData, ColoredExpression>
{

	public CreateHistogram2DAction(FigureCanvasViewer viewer, Histogram2DData[] chartDataProviders, String text)
	{
		super(viewer, chartDataProviders, text);
		setImageDescriptor(imageManager.findImage("icons/etool16/BarChart_edit.gif"));
	}
	
	public CreateHistogram2DAction(FigureCanvasViewer viewer, Histogram2DData[] chartDataProviders, String text, String expressionFormat)
	{
		super(viewer, chartDataProviders, text, expressionFormat);
		setImageDescriptor(imageManager.findImage("icons/etool16/BarChart_edit.gif"));
	}

	@Override
	protected Histogram2D createChart(AbstractContainerElement model)
	{
		Histogram2D chart = ElementCreator.createElement(Histogram2D.class, model);
		for (Histogram2DData hdp : elements)
		{
				ColoredExpression expr = getExpression(hdp);
				// getExpression here always returns a new object, so this branch is taken for
				// every element.
				if(expr != null)
				{
					chart.addHistogramDataExpression(expr);
				}
				// Set once per element, so the chart ends with the auto-update setting of the last
				// element in the array.
				chart.setAutoUpdate(hdp.isAutoUpdate());
		}
		return chart;
	}

	@Override
	protected ColoredExpression getExpression(Histogram2DData varDataProvider)
	{
		ColoredExpression expr = null;
		// colorId advances twice per expression, here and again in the constructor argument, and
		// the color stored is the result of the second call.
		colorId = ColorTools.getPredefinedColor(colorId);
		
		expr = new ColoredExpression(varDataProvider.getName(), varDataProvider.getName(), "", colorId = ColorTools.getPredefinedColor(colorId));
		expr.setId(IdGenerator.getId());
		expr.setName(varDataProvider.getName());
		// With the default format "%s", the expression equals the element's name.
		expr.setExpression(String.format(expressionFormat, varDataProvider.getName()));
		
		return expr;
	}

}
