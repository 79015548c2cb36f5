/*
 * Switches the viewer's active tool to a segment selection tool bound to the given element; the
 * action itself changes no model data.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.tools.SegmentSelectionTool;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.ui.GraphicalEditorMessages;

public class ChangeSegmentAction extends AbstractViewerAction {

	private AbstractModelElement element;
	
	public ChangeSegmentAction(FigureCanvasViewer viewer, AbstractModelElement element) {
		super(viewer);
		this.element = element;
		
		setId("com.miremex.actions.edit.changesegment");
		setText(GraphicalEditorMessages.changeSegment);
	}

	@Override
	public void run() {
		// The element must be an AbstractGraphicalElement, or this cast throws ClassCastException
		// when the action runs.
		SegmentSelectionTool segSelToll = new SegmentSelectionTool((AbstractGraphicalElement) element);
		getViewer().getToolManager().setActiveTool(segSelToll);
	}

}
