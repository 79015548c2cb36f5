/*
 * Splits a polyline-style graphical element at a point the user picks. run works out which point
 * indices are valid split positions and hands them to a PointSelectionTool, which it makes the
 * active tool in the viewer. When the tool finishes with a chosen index, it executes a
 * SplitCommand for that index on the workspace command stack.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.SplitCommand;
import com.miremex.graphicaleditor.helpers.ContextMenuHelper;
import com.miremex.graphicaleditor.tools.PointSelectionTool;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.HashSet;
import java.util.Set;

public class SplitAction extends AbstractViewerAction {
	private AbstractModelElement element;

	public SplitAction(FigureCanvasViewer viewer, AbstractModelElement element) {
		super(viewer);
		this.element = element;
		setText(GraphicalEditorMessages.split);
		this.setId("com.miremex.actions.edit.split");
	}

	@Override
	public void run() {
		super.run();

		// Elements that are not both polyline models and graphical elements are ignored, and run
		// does nothing else for them.
		if ((element instanceof IPolylineModel) && (element instanceof AbstractGraphicalElement)) {
			int size = ((IPolylineModel) element).getPointList().size();

			int q = 1;
			// Tangents or control points set the stride to 3, so only indices that are multiples
			// of 3 are offered.
			if (ContextMenuHelper.hasTangents(element) || (element instanceof Curve && ((Curve) element).isControlPoints())) {
				q = 3;
			}
			Set<Integer> options = new HashSet<Integer>();
			// Only interior positions are offered. For size 10 with q 1, the options are 1 to 8.
			// For size 10 with q 3, 10/3 - 1 is 2, so only i = 1 runs, giving {3}.
			for (int i = 1; i < size / q - 1; i++) {
				options.add(q * i);
			}
			// Too few points leave no option and no tool is activated: fewer than 3 points with q
			// 1, or fewer than 9 with q 3.
			if (options.size() == 0) {
				return;
			}
			PointSelectionTool o = new PointSelectionTool((AbstractGraphicalElement) element, options) {
				@Override
				public void finish() {
					// An index of -1 means the tool finished without a point chosen, so nothing is
					// split.
					if (getIndex() != -1) {
						SplitCommand command =
								new SplitCommand(getViewer().getContainerElement(), element, getIndex());
						MiremexWorkspace.getCommandStack().execute(command);
					}
				}
			};
			getViewer().getToolManager().setActiveTool(o);
		}
	}

}
