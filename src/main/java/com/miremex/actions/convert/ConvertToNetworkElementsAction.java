/*
 * Converts selected lines, polylines and rectangles into network elements. Within each directly
 * selected group, findNetwork links every line vertex that lies on or near a rectangle to that
 * rectangle. The linked lines and rectangles are handled together by one ConvertToNetworkCommand,
 * and each other acceptable element gets its own ConvertToNetworkElementCommand. All of these
 * commands go into one compound command executed on the undo stack, whose undo epilogue restores
 * the original selection.
 */
package com.miremex.actions.convert;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.commands.AbstractCompoundCommand;
import com.miremex.graphicaleditor.commands.convert.AbstractConvertCommand;
import com.miremex.graphicaleditor.commands.convert.ConvertHelper;
import com.miremex.graphicaleditor.commands.convert.ConvertToNetworkCommand;
import com.miremex.graphicaleditor.commands.convert.ConvertToNetworkElementCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.GraphicalEditorMessages;
import com.miremex.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class ConvertToNetworkElementsAction extends AbstractConvertAction
{

	public ConvertToNetworkElementsAction(FigureCanvasViewer viewer)
	{
		super(viewer);
		setText(GraphicalEditorMessages.convertToNetworkElements);
		setId("com.miremex.actions.edit.converttonetworkselements");

		setEnabled(viewer);
	}

	public ConvertToNetworkElementsAction()
	{
		setId("com.miremex.actions.edit.converttonetworkselements");
		setText(GraphicalEditorMessages.convertToNetworkElements);
	}

	@Override
	protected AbstractConvertCommand createCommand(AbstractContainerElement parent, AbstractModelElement originalElement)
	{
		return new ConvertToNetworkElementCommand(parent, originalElement);
	}

	/**
	 * @see com.miremex.actions.convert.AbstractConvertAction#run()
	 */
	@SuppressWarnings("unchecked")
	public void run()
	{
		final ArrayList selected = new ArrayList(getViewer().getSelectedElements());
		final ArrayList newSelection = new ArrayList();
		ArrayList elements = new ArrayList();

		findElements(selected, elements);

		// A set, so an element reached twice is converted only once, and linked elements can be
		// removed from it below.
		Set elementsToConvert = new HashSet(elements);

		Map<Pair<BaseLine, Integer>, AbstractShape> map = new HashMap<Pair<BaseLine, Integer>, AbstractShape>();
		
		// Only groups selected directly are searched, and only their direct children; groups
		// nested inside them are not.
		for (AbstractModelElement element : getViewer().getSelectedElements())
		{
			if (element instanceof Group)
				findNetwork((Group)element, map);
		}

		for (Pair<BaseLine, Integer> pair : map.keySet())
		{
			// Linked lines and rectangles leave the per-element set because the network command
			// converts them.
			elementsToConvert.remove(pair.getFirst());
			elementsToConvert.remove(map.get(pair));

			System.err.println(String.format("ConvertToNetworkElementsAction.run(): (%s, %s) -> %s"
					, pair.getFirst(), pair.getSecond(), map.get(pair)));
		}

		AbstractCompoundCommand compoundCommand = new AbstractCompoundCommand(getViewer().getContainerElement())
		{
			protected void redoEpilogue()
			{
				// select all created elements
				ConvertToNetworkElementsAction.this.getViewer().setSelectionToElements((List)newSelection, true);
			}

			protected void undoEpilogue()
			{
				// select old elements
				ConvertToNetworkElementsAction.this.getViewer().setSelectionToElements(selected, true);
			}
		};

		addCommands(elementsToConvert, map, compoundCommand);

		compoundCommand.executeInStack(getText());
	}
	
	/**
	 * The network command is always added first, even when the map is empty, followed by one
	 * command for each remaining element.
	 */
	protected void addCommands(Set<AbstractModelElement> elementsToConvert
			, Map<Pair<BaseLine, Integer>, AbstractShape> map, AbstractCompoundCommand<AbstractCommand> compoundCommand)
	{
		compoundCommand.addCommand(new ConvertToNetworkCommand(getViewer().getContainerElement(), map));
		for (Iterator it = elementsToConvert.iterator(); it.hasNext();)
		{
			AbstractModelElement element = (AbstractModelElement)it.next();
			
			compoundCommand.addCommand(new ConvertToNetworkElementCommand(getViewer().getContainerElement(), element));
		}
	}

	protected void findNetwork(Group group, Map<Pair<BaseLine, Integer>, AbstractShape> map)
	{
		List<Rectangle> rectangles = new ArrayList<Rectangle>();
		List<BaseLine> lines = new ArrayList<BaseLine>();

		for (AbstractModelElement element : group.getGraphicalChildren())
		{
			if (element instanceof Rectangle)
				rectangles.add((Rectangle)element);
			if (element instanceof BaseLine)
				lines.add((BaseLine)element);
		}

		// Reused for every vertex and rectangle test instead of allocating new objects each time.
		PrecisionPoint lineVertex = new PrecisionPoint();
		PrecisionRectangle rectangle = new PrecisionRectangle();

		// map each line vertex lying inside a (slightly expanded) rectangle to that rectangle
		for (BaseLine line : lines)
		{
			PointList points = ConvertHelper.getPointList(line);
			for (int i = 0; i < points.size(); i++)
			{
				points.getPoint(lineVertex, i);
				// Point lists are relative to the line's origin; adding the line's position puts
				// the vertex in the same coordinates as the rectangle bounds.
				lineVertex.translate(line.getX(), line.getY());
				for (Rectangle shape : rectangles)
				{
					rectangle.setPreciseBounds(shape.getX(), shape.getY(), shape.getWidth(), shape.getHeight());

					// Grows every side by 2. A rectangle at (10,10) sized 100x50 is tested as
					// (8,8) sized 104x54, so a vertex at (9,30) still counts as inside.
					rectangle.expand(2, 2);
					
					if (rectangle.contains(lineVertex))
					{
						// The key is the line plus the vertex index, so one line can link to
						// several rectangles through different vertices.
						map.put(new Pair<BaseLine, Integer>(line, i), shape);
					}
				}
			}
		}
	}

	@Override
	protected boolean isAcceptable(AbstractModelElement element)
	{
		// Unlike the base rule, straight lines are accepted and ovals are not.
		if (element instanceof Polyline || element instanceof Line || element instanceof Rectangle)
			return true;
		return false;
	}
}
