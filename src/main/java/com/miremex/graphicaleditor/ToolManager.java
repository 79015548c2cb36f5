/*
 * Keeps the viewer's current tool. Tools form a chain through getParent, and the active tool is
 * the innermost link. Switching tools deactivates tools from the active one outward until the new
 * tool or its parent is reached, then activates the new tool and updates the viewer cursor.
 */
package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.tools.ITool;
import com.miremex.graphicaleditor.tools.SelectionTool;

/**
 * ToolManager
 */
public class ToolManager {

    private transient ITool activeTool = null;
    private FigureCanvasViewer viewer;

    public ToolManager(FigureCanvasViewer v) {
        super();
        this.viewer = v;
    }

    public FigureCanvasViewer getViewer() {
        return viewer;
    }

    public ITool getActiveTool() {
        return this.activeTool;
    }

    public void setDefaultTool() {
        this.deactivate();
        this.activeTool = new SelectionTool();
        this.activeTool.activate(this);
    }

    /**
     * Deactivates the whole chain, innermost first, leaving no active tool.
     */
    public void deactivate() {
        while (this.activeTool != null) {
            ITool tmp = this.activeTool.getParent();
            this.activeTool.deactivate();
            this.activeTool = tmp;
        }
    }

    public void setActiveTool(ITool tool) {
        if (tool == null) {
            throw new NullPointerException("Tool should be not null");
        }
        if (tool == getActiveTool()) {
            return;
        }


        ITool parent = tool.getParent();

        // If the new tool's parent is not on the active chain, the loop runs to null and every
        // active tool is deactivated.
        while (this.activeTool != tool && this.activeTool != parent && this.activeTool != null) {
            ITool tmp = this.activeTool.getParent();
            this.activeTool.deactivate();
            this.activeTool = tmp;
        }

        if (this.activeTool != tool) {
            tool.activate(this);
            // A tool is adopted only if it reports itself activated; otherwise the active tool
            // stays where the unwinding left it.
            if (tool.isActivated()) {
                this.activeTool = tool;
            }
        }
        getViewer().setCursor(this.activeTool != null ? this.activeTool.getCursor() : MireMexCursors.GE_NORMAL);
    }


}
