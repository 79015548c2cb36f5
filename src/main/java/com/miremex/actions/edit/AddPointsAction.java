/*
 * Switches the editor into an interactive point-adding mode for one target element. run picks a
 * modification tool by the target's type, makes it the viewer's active tool, and then initialises
 * it. The atStart flag given to the constructor is handed to the tool unchanged.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.tools.IModificationTool;
import com.miremex.graphicaleditor.tools.PathModificationTool;
import com.miremex.graphicaleditor.tools.PolylineModificationTool;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.GraphicalEditorMessages;

/**
 * Adds points to line shapes.
 * Invokes corresponding modification tool.
 */
public class AddPointsAction extends AbstractViewerAction {

    private AbstractModelElement target;
    private boolean atStart;

    public AddPointsAction(FigureCanvasViewer viewer, AbstractModelElement target, boolean atStart) {
        super(viewer);
        this.target = target;
        this.atStart = atStart;
        setText(GraphicalEditorMessages.addPoints);
    }

    @Override
    public void run() {
        super.run();

        IModificationTool tool = null;
        // Segment models, pathways and queue serpentines are checked first, so an element that is
        // also a Polyline still gets the path tool; any other type gets no tool and run does
        // nothing after super.run().
        if (target instanceof ISegmentModel || target instanceof Pathway
                || target instanceof QueueSerpentine) {
            tool = new PathModificationTool(target, atStart);
        }
        else if (target instanceof Polyline) {
            tool = new PolylineModificationTool(target, atStart);
        }
        if (tool != null) {
            // setup tool
            getViewer().getToolManager().setActiveTool(tool);
            // The tool is made active before init is called; init gets true here, while
            // AppendPointsAction passes false.
            tool.init(true);
        }
    }
}
