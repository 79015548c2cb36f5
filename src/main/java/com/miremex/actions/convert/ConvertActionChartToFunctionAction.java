/*
 * Turns one action chart into a function inside the same active object class, adds the function
 * through an undoable create command and then selects it.
 */
package com.miremex.actions.convert;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.ui.ActionChartFunctionConverter;
import com.miremex.ui.CopyAsImageLabels;

public class ConvertActionChartToFunctionAction extends AbstractViewerAction
{

	private ActionChart actionChart;

	public ConvertActionChartToFunctionAction(FigureCanvasViewer viewer, ActionChart actionChart)
	{
		super(viewer);
		this.actionChart = actionChart;
		setText(CopyAsImageLabels.convertActionChartToFunction);
	}

	public void run()
	{
		// Requires the chart's parent to be an ActiveObjectClass; any other parent makes this cast
		// fail.
		ActiveObjectClass parent = (ActiveObjectClass)actionChart.getParent();

		Function function = new ActionChartFunctionConverter().convert(parent, actionChart);

		// Renames the converted function to a free name in the parent, based on the name the
		// converter gave it.
		function.setName(parent.getFreeElementName(function.getName()));

		// Moves the new function 20 units right and 20 units down from the position the converter
		// assigned.
		function.setX(function.getX() + 20);
		function.setY(function.getY() + 20);

		new CreateCommand(parent, function, null).executeInStack();

		getViewer().setSelectionToElement(function, true);
	}

}
