/*
 * Converts selected rectangles and polylines, including those inside groups, into areas, with one
 * ConvertToAreasCommand per element. The base class supplies the compound command, undo stack
 * handling and selection of the results.
 */
package com.miremex.actions.convert;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.convert.AbstractConvertCommand;
import com.miremex.graphicaleditor.commands.convert.ConvertToAreasCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.GraphicalEditorMessages;

public class ConvertToAreasAction extends AbstractConvertAction
{

	/**
	 * No viewer is available yet, so enablement is not computed here.
	 */
	public ConvertToAreasAction()
	{
		setId("com.miremex.actions.edit.converttoareas");
		setText(GraphicalEditorMessages.convertToAreas);
	}

	public ConvertToAreasAction(FigureCanvasViewer viewer)
	{
		super(viewer);
		setText(GraphicalEditorMessages.convertToAreas);
		setId("com.miremex.actions.edit.converttoareas");

		// Enablement is computed once now, so the action's state is correct before the first
		// selection event.
		setEnabled(viewer);
	}

	/**
	 * @see
	 * com.miremex.actions.convert.AbstractConvertAction#createCommand(com.miremex.objectmodel
	 * .elements.AbstractContainerElement, com.miremex.objectmodel.elements.AbstractModelElement)
	 */
	@Override
	AbstractConvertCommand createCommand(AbstractContainerElement parent, AbstractModelElement originalElement)
	{
		return new ConvertToAreasCommand(parent, originalElement);
	}

	/**
	 * @see
	 * com.miremex.actions.convert.AbstractConvertAction#isAcceptable(com.miremex.objectmodel
	 * .elements.AbstractModelElement)
	 */
	@Override
	protected boolean isAcceptable(AbstractModelElement element)
	{
		// Narrower than the base rule: ovals are not converted to areas.
		if (element instanceof Rectangle || element instanceof Polyline)
			return true;
		return false;
	}

}
