/*
 * Lets the user extend an existing line at one of its ends in two steps. run installs a
 * PointSelectionTool that offers only the first and last point indices. When the user finishes,
 * finish calls startModificationTool with true for the first point or false for the last. That
 * method then installs and initialises a path or polyline modification tool. The element field is
 * shared by both steps.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.helpers.ContextMenuHelper;
import com.miremex.graphicaleditor.tools.IModificationTool;
import com.miremex.graphicaleditor.tools.PathModificationTool;
import com.miremex.graphicaleditor.tools.PointSelectionTool;
import com.miremex.graphicaleditor.tools.PolylineModificationTool;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.GraphicalEditorMessages;

import java.util.HashSet;
import java.util.Set;

/**
 * Appends more points to the existing lines
 */
public class AppendPointsAction extends AbstractViewerAction {

    private AbstractModelElement element;

    public AppendPointsAction(FigureCanvasViewer viewer, AbstractModelElement element) {
        super(viewer);
        this.element = element;
        setId("com.miremex.actions.edit.appendpoints");
        setText(GraphicalEditorMessages.appendPoints);
    }

    /**
     * Starts corresponding modification tool.
     */
    private void startModificationTool(boolean lastPointSelected) {
        IModificationTool tool = null;
        // Elements with tangents take the path tool even if they are also polylines; without
        // tangents, only polylines, target lines and pipes get a tool, and other types get none.
        if (ContextMenuHelper.hasTangents(element)) {
            tool = new PathModificationTool(element, lastPointSelected);
        }
        else {
            if (element instanceof Polyline || element instanceof TargetLine || element instanceof Pipe) {
                tool = new PolylineModificationTool(element, lastPointSelected);
            }
        }
        if (tool != null) {
            // setup tool
            getViewer().getToolManager().setActiveTool(tool);
            // init gets false here, whereas AddPointsAction calls init(true) after activating its
            // tool.
            tool.init(false);
        }
    }

    @Override
    public void run() {
        super.run();

        // Both interfaces are needed: the point list comes from IPolylineModel, and the selection
        // tool takes an AbstractGraphicalElement.
        if (!(element instanceof IPolylineModel) || !(element instanceof AbstractGraphicalElement)) {
            return;
        }

        IPolylineModel element = (IPolylineModel)this.element;
        // Last selectable index: with 5 points it is 4, or 2 when the element has tangents.
        int i = element.getPointList().size() - (ContextMenuHelper.hasTangents(this.element) ? 3 : 1);
        // If the computed last index is 0, the set holds a single index, and finish takes the
        // first branch for it.
        Set<Integer> indices = new HashSet<Integer>();
        indices.add(0);
        indices.add(i);
        PointSelectionTool tool = new PointSelectionTool((AbstractGraphicalElement)this.element, indices) {
            @Override
            public void finish() {
                // Index 0 is tested first, so a selection at 0 always starts the tool with true.
                if (getIndex() == 0) {
                    AppendPointsAction.this.startModificationTool(true);
                }
                else if (getIndex() == i) {
                    AppendPointsAction.this.startModificationTool(false);
                }
            }
        };
        getViewer().getToolManager().setActiveTool(tool);
    }
}
