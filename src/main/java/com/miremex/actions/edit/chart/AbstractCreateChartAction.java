/*
 * Creates a chart from the source elements it was given and places it next to them. run asks the
 * subclass for a chart, chooses a position, then executes a CreateCommand and selects the new
 * chart. Subclasses fill the chart in createChart, usually through getExpression, and may use
 * colorId to spread predefined colors across expressions.
 */
package com.miremex.actions.edit.chart;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.Variable;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public abstract class AbstractCreateChartAction<C extends AbstractChart, E extends AbstractGraphicalElement, D extends Expression> extends AbstractViewerAction {
	E[] elements;
	String expressionFormat;
	/**
	 * Starts at -1 and is replaced by each ColorTools.getPredefinedColor call in the subclasses.
	 * It persists across runs of the same action.
	 */
	protected int colorId = -1;
	private static final int DEFAULT_OFFSET_X = 50;
	private static final int DEFAULT_OFFSET_Y = 50;
	/**
	 * While null, the position is derived from the source elements. Once set, it is used instead.
	 */
	private PrecisionPoint customPoint = null; 

	public AbstractCreateChartAction(FigureCanvasViewer viewer, E[] elements, String text)
	{
		super(viewer);
		this.elements = elements;
		expressionFormat = "%s";
		setId("com.miremex.actions.edit.createcontrol");
		setText(text);
	}
	
	public AbstractCreateChartAction(FigureCanvasViewer viewer, E[] elements, String text, String expressionFormat)
	{
		super(viewer);
		this.elements = elements;
		this.expressionFormat = expressionFormat;
		setId("com.miremex.actions.edit.createcontrol");
		setText(text);
	}
	
	protected abstract C createChart(AbstractContainerElement model);
	protected abstract D getExpression(E element);
	
	@Override
	public void run()
	{
		AbstractContainerElement model = getViewer().getContainerElement();
		C chart = createChart(model);
		
		double x, y;
		
		if(customPoint == null)
		{
			// rightmost x and topmost y of the source elements
			x = elements[0].getX();
			y = elements[0].getY();
			
			for(AbstractGraphicalElement element : elements)
			{
				// Without a custom point, elements must hold at least one entry, because
				// elements[0] seeds the search. For elements at (100, 200) and (300, 150), the
				// result is x 300 and y 150.
				if(x < element.getX())
					x = element.getX();
				if(y > element.getY())
					y = element.getY();
			}
		}
		else
		{
			x = customPoint.preciseX();
			y = customPoint.preciseY();
		}
		
		
		// The 50-unit offset applies in both cases, so the example above places the chart at (350,
		// 200), and a custom point (10, 10) places it at (60, 60).
		chart.setX(x + DEFAULT_OFFSET_X);
		chart.setY(y + DEFAULT_OFFSET_Y);
		CreateCommand command = new CreateCommand(model, chart, null);
		command.executeInStack();
		getViewer().setSelectionToElement(chart, true);
	}
	
	public void setCustomElementXY(double x, double y)
	{
		// The point stays set for all later runs of this action instance, because nothing resets
		// it to null.
		customPoint = new PrecisionPoint(x, y);
	}
	
	protected Variable getRealVariable(Variable var)
	{
		Variable result = var;
		// A Shadow is replaced by its parent cast to Variable, so charts use the original
		// variable's name and dimensions.
		if(var instanceof Shadow)
		{
			return (Variable) ((Shadow)var).getParent();
		}
		return result;
	}	
}
