/*
 * Builds a bar chart from the selected variables. Plain variables and non-array dynamic variables
 * each become one data item. Array variables, after resolving shadows, expand through the
 * inherited index enumeration into up to ten items each. Every item gets the next predefined color
 * and a fresh id.
 */
package com.miremex.actions.edit.chart;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;

public class CreateBarChartAction extends AbstractArrayCreateChartAction<BarChart, Variable, DataItem>
{

	public CreateBarChartAction(FigureCanvasViewer viewer, Variable[] vars, String text)
	{
		super(viewer, vars, text);
		setImageDescriptor(imageManager.findImage("icons/etool16/BarChart_edit.gif"));
	}

	@Override
	protected BarChart createChart(AbstractContainerElement model)
	{
		BarChart chart = ElementCreator.createElement(BarChart.class, model);
		for (Variable var : elements)
		{
			// The type test runs on the variable before shadow resolution, so a Shadow always
			// takes the array branch.
			if(var instanceof PlainVariable || (var instanceof DynamicVariable && !((DynamicVariable)var).isArray()))
			{
				chart.addDataItem(getExpression(var));
			}
			else
			{
				List<DataItem> expressions =
						getFirstArrayExpressions((DynamicVariable) getRealVariable(var));
				for (DataItem item : expressions)
				{
					chart.addDataItem(item);
				}
			}
		}
		return chart;
	}

	@Override
	protected DataItem getExpression(Variable var)
	{
		var = getRealVariable(var);
		// For a scalar, the name serves as both the label and the value expression.
		return makeExpression(var.getName(), var.getName());
	}

	@Override
	protected List<DataItem> getFirstArrayExpressions(DynamicVariable variable)
	{
		List<DataItem> expressions = new ArrayList<>();

		generate(variable, expressions);

		return expressions;
	}

	@Override
    protected DataItem makeExpression(String name, String expression)
	{
		// Each created item moves colorId to the next predefined color, so consecutive items,
		// including those from later runs of this action, get different colors.
		colorId = ColorTools.getPredefinedColor(colorId);
		DataItem expr = new DataItem(name, expression, colorId);
		expr.setId(IdGenerator.getId());
		return expr;
	}

}
