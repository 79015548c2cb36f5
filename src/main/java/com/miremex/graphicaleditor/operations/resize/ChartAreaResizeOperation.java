/*
 * Drags one edge of a chart's plot area by setting the matching area margin. setHandle reads the
 * handle type and fixes startBound and endBound in model units. These span the chart's extent on
 * that axis, minus the opposite margin, and minus the legend size when the legend is shown on that
 * side. applyResize snaps the pointer coordinate, clamps it to those bounds, and turns it into a
 * margin. Type 0 is measured from the chart's top, 1 from its right, 2 from its bottom, and any
 * other type from its left.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.resize.ChartAreaResizeHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.ui.GraphicalEditorMessages;

public class ChartAreaResizeOperation extends AbstractHandleOperation {

    protected EditableChart editable;
    private int handleType;
    /**
     * Allowed range for the dragged edge, fixed when the handle is set.
     */
    private double startBound;
    private double endBound;

    public ChartAreaResizeOperation(EditableChart editable) {
        this.editable = editable;
    }

    public void setHandle(AbstractHandle handle) {
        super.setHandle(handle);
        handleType = ((ChartAreaResizeHandle) handle).getType();

        if (handleType == 0) {
            startBound = editable.getY();
            // For the top edge with the chart at y=100, height 300 and bottom margin 40, the range
            // is 100..360; a north legend of size 20 raises the start to 120.
            endBound = editable.getY() + editable.getHeight() - editable.getAreaMargin(2);
            if (editable.getModel().isShowLegend()) {
                if (editable.getLegendPlace() == PlaceEnum.NORTH)
                    startBound += editable.getLegendSize();
                else if (editable.getLegendPlace() == PlaceEnum.SOUTH)
                    endBound -= editable.getLegendSize();
            }
        } else if (handleType == 1) {
            // The right edge may not pass the left margin.
            startBound = editable.getX() + editable.getAreaMargin(3);
            endBound = editable.getX() + editable.getWidth();
            if (editable.getModel().isShowLegend()) {
                if (editable.getLegendPlace() == PlaceEnum.WEST)
                    startBound += editable.getLegendSize();
                else if (editable.getLegendPlace() == PlaceEnum.EAST)
                    endBound -= editable.getLegendSize();
            }
        } else if (handleType == 2) {
            // The bottom edge may not pass the top margin.
            startBound = editable.getY() + editable.getAreaMargin(0);
            endBound = editable.getY() + editable.getHeight();
            if (editable.getModel().isShowLegend()) {
                if (editable.getLegendPlace() == PlaceEnum.NORTH)
                    startBound += editable.getLegendSize();
                else if (editable.getLegendPlace() == PlaceEnum.SOUTH)
                    endBound -= editable.getLegendSize();
            }
        } else {
            // Any type other than 0, 1 or 2 is handled as the left edge.
            startBound = editable.getX();
            endBound = editable.getX() + editable.getWidth() - editable.getAreaMargin(1);
            if (editable.getModel().isShowLegend()) {
                if (editable.getLegendPlace() == PlaceEnum.WEST)
                    startBound += editable.getLegendSize();
                else if (editable.getLegendPlace() == PlaceEnum.EAST)
                    endBound -= editable.getLegendSize();
            }
        }
    }

    @Override
    public void update() {
        applyResize();
    }

    private void applyResize() {
        double val = 0;
        // Types 1 and 3 are horizontal edges and read x; the other types read y.
        int locVal = handleType == 3 || handleType == 1 ? getLocation().x : getLocation().y;
        // The value is snapped whatever modifier keys are held.
        val = getSnapManager().getSnapped(locVal / getHandle().getScale());
        val = Math.max(startBound, Math.min(val, endBound));
        if (handleType == 0) {
            // With a north legend the margin is counted below the legend. With y=100, legend 20
            // and the pointer at 150, the margin is 150-20-100 = 30.
            if (editable.getModel().isShowLegend() && editable.getLegendPlace() == PlaceEnum.NORTH) val -= editable.getLegendSize();
            editable.setAreaMargin(handleType, Utilities.getRounded(val - editable.getY()));
        } else if (handleType == 1) {
            if (editable.getModel().isShowLegend() && editable.getLegendPlace() == PlaceEnum.EAST) val += editable.getLegendSize();
            // The right margin is the distance from the chart's right side. With x=0, width 400
            // and the edge at 350, the margin is 50, or 70 if an east legend of 20 is shown.
            editable.setAreaMargin(handleType, Utilities.getRounded((editable.getX() + editable.getWidth()) - val));
        } else if (handleType == 2) {
            if (editable.getModel().isShowLegend() && editable.getLegendPlace() == PlaceEnum.SOUTH) val += editable.getLegendSize();
            // The bottom margin is the distance from the chart's bottom, adjusted by a south
            // legend as for the right edge.
            editable.setAreaMargin(handleType, Utilities.getRounded((editable.getY() + editable.getHeight()) - val));
        } else {
            if (editable.getModel().isShowLegend() && editable.getLegendPlace() == PlaceEnum.WEST) val -= editable.getLegendSize();
            // The left margin is the distance from the chart's x, less a west legend.
            editable.setAreaMargin(handleType, Utilities.getRounded(val - editable.getX()));
        }
    }

    @Override
    public String getOperationString() {
        return GraphicalEditorMessages.resizeChartAreaLabel;
    }

    @Override
    public String getStatusMessage() {
        return GraphicalEditorMessages.resizeChartAreaStatus;
    }
}
