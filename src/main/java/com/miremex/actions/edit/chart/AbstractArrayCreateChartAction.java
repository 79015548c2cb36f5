/*
 * Turns a multi-dimensional variable into chart expressions, one per index combination. Recursion
 * walks the variable's dimensions in order and builds an index string that grows by one item per
 * level. Subclasses create the actual expression objects through makeExpression. Output is capped
 * at MAX_EXPRESSIONS_NUMBER per list, and each dimension is also cut to that many items.
 */
package com.miremex.actions.edit.chart;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractArrayCreateChartAction<C extends AbstractChart, E extends AbstractGraphicalElement, D extends Expression> extends AbstractCreateChartAction<C, E, D>
{
	protected final int MAX_EXPRESSIONS_NUMBER = 10;

	public AbstractArrayCreateChartAction(FigureCanvasViewer viewer, E[] elements, String text)
	{
		super(viewer, elements, text);
	}

	protected void generate(DynamicVariable variable, List<D> expressions)
	{
		addArrayExpressions(variable, expressions, 0, "");
	}

	private void addArrayExpressions(final DynamicVariable variable, List<D> expressions, int depth, String index)
	{
		// The cap is checked on entry to every call, so once the list holds 10 items each
		// remaining recursive call returns at once and the total stops at 10.
		if (expressions.size() >= MAX_EXPRESSIONS_NUMBER)
		{
			return;
		}

		List<Dimension> dims = variable.getDimensions();
		int dimsNumber = dims.size();

		// A full index has been built once depth equals the dimension count. A variable with no
		// dimensions adds a single expression with an empty index right away.
		if (depth == dimsNumber)
		{
			expressions.add(makeArrayExpression(variable.getName(), index));
			return;
		}

		List<String> dimItems = generateAllValues(dims.get(depth));
		for (String item : dimItems)
		{
			// With dimensions {a, b} and 1..2, the indexes come out "a, 1", "a, 2", "b, 1", "b,
			// 2", with the first dimension varying slowest.
			String subIndex = (depth == 0) ? item : index + ", " + item;
			addArrayExpressions(variable, expressions, depth + 1, subIndex);
		}
	}

	protected D makeArrayExpression(String name, String index)
	{
		// Name x with index "a, 1" gives the label "x[a, 1]" and the expression "x.get(a, 1)".
		return makeExpression(String.format("%s[%s]", name, index), String.format("%s.get(%s)", name, index));
	}

	protected abstract List<D> getFirstArrayExpressions(DynamicVariable variable);
  
	protected abstract D makeExpression(String name, String expression);

	protected List<String> generateAllValues(Dimension dimension)
	{
		List<String> result = new ArrayList<>();
		DimensionTypeEnum dimensionType = dimension.getType();
		switch (dimensionType)
		{
		case enumeration:
			List<DimensionItem> items = dimension.getItems();

			for (DimensionItem item : items)
			{
				result.add(item.getName());
				// Each dimension yields at most 10 items, even before the overall cap is applied.
				if (result.size() >= MAX_EXPRESSIONS_NUMBER)
					break;
			}
			break;
		case range:
			int[] range = com.miremex.engine.Dimension.parseRangeIndexes(dimension.getRange());
			for (int r : range)
			{
				result.add(Integer.toString(r));
				if (result.size() >= MAX_EXPRESSIONS_NUMBER)
					break;
			}
			break;
		default:
			// Dimension types other than enumeration and range stop chart creation with an
			// exception.
			throw new UnsupportedOperationException("Not supported dimension type: " + dimension.getType());

		}
		return result;
	}

}
