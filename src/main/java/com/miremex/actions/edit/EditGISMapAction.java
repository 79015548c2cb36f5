/*
 * Toggles GIS map editing in a viewer. When built, it checks whether a GISTool is already active
 * and labels itself as finishing or starting the edit. Running it either restores the default tool
 * and installs an editor for the current selection, or activates a new GISTool on the map.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.edit.EditorFactory;
import com.miremex.graphicaleditor.tools.GISTool;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.ui.GraphicalEditorMessages;

public class EditGISMapAction extends AbstractViewerAction {
	private GISMap map;
	private boolean gisToolActive;

	public EditGISMapAction(FigureCanvasViewer viewer, GISMap map) {
		super(viewer);
		this.map = map;
		// The active tool is sampled once here, so both the label and the branch taken in run
		// reflect the state when the action was created, not when it runs.
		gisToolActive = getViewer().getToolManager().getActiveTool() instanceof GISTool;
		this.setText(gisToolActive ? GraphicalEditorMessages.finishEditGISMap : GraphicalEditorMessages.editGISMap);
		this.setId("com.miremex.actions.edit.editgismap");
	}

	@Override
	public void run() {
		if (gisToolActive) {
			getViewer().getToolManager().setDefaultTool();
			getViewer().setCurrentEditor(EditorFactory.createEditor(getViewer().getSelectedElements()));
		} else {
			getViewer().getToolManager().setActiveTool(new GISTool(map));
		}
	}

}
