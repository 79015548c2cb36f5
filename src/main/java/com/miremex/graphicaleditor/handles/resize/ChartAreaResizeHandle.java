/*
 * Places and paints a small square handle at the midpoint of one inner edge of a chart's plot
 * area, and names ChartAreaResizeOperation as the operation that dragging it starts. The type
 * value 0 to 3 picks the edge (north, east, south, west) and is also the index passed to
 * getAreaMargin. getPosition works out the point in model units from the chart's location, size
 * and margins and, when a legend is shown, the legend's size and place, then multiplies it by
 * scale. getBounds calls getPosition first, so the hit box follows the current chart geometry, and
 * both reuse the single position field.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.ChartAreaResizeOperation;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class ChartAreaResizeHandle extends AbstractHandle {
    private int type;
    private EditableChart chart;
    private PrecisionPoint position = new PrecisionPoint(0, 0);

    public ChartAreaResizeHandle(EditableChart chart, int type) {
        this.chart = chart;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return ChartAreaResizeOperation.class;
    }

    @Override
    public Cursor getCursor() {
        // Types 0 and 2 (the north and south edges) get the vertical resize cursor; 1, 3 and any
        // other value get the horizontal one.
        if (type == 0 || type == 2)
            return MireMexCursors.GE_SIZEN;
        else
            return MireMexCursors.GE_SIZEW;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        // The square is drawn at position, which only getPosition or getBounds refreshes; it spans
        // 6 pixels from position minus 3 on each axis.
        int halfSize = 3;
        graphics.fillRectangle(position.x - halfSize, position.y - halfSize, 6, 6);
        graphics.drawRectangle(position.x - halfSize, position.y - halfSize, 6, 6);
    }

    @Override
    public Point getPosition() {
        double x = chart.getX();
        double y = chart.getY();

        double accX, accY;

        // area margin indices: 0 - north, 1 - east, 2 - south, 3 - west
        double legendOffs = 0.0;
        // A west legend moves the horizontal midpoint right by half the legend size, and an east
        // legend moves it left, because legendOffs is added inside the halving; a north legend
        // instead pushes the edge down by the full legend size.
        if (type == 0) { // N
            if (chart.getModel().isShowLegend())
                if (chart.getLegendPlace() == PlaceEnum.WEST)
                    legendOffs = chart.getLegendSize();
                else if (chart.getLegendPlace() == PlaceEnum.EAST)
                    legendOffs = -chart.getLegendSize();
                else if (chart.getLegendPlace() == PlaceEnum.NORTH)
                    y += chart.getLegendSize();
            // Midpoint between the left edge (margin 3) and the right edge (width minus margin 1).
            // Example: x 0, width 200, margins west 10 and east 20, west legend 40 gives (10 + 200
            // + 40 - 20) / 2 = 115.
            accX = x + (chart.getAreaMargin(3) + chart.getWidth() + legendOffs - chart.getAreaMargin(1)) / 2;
            accY = y + chart.getAreaMargin(0);
        } else if (type == 1) { // E
            // Mirror of the north case on the other axis: north and south legends shift the
            // vertical midpoint, and an east legend pulls the whole edge left.
            if (chart.getModel().isShowLegend())
                if (chart.getLegendPlace() == PlaceEnum.NORTH)
                    legendOffs = chart.getLegendSize();
                else if (chart.getLegendPlace() == PlaceEnum.SOUTH)
                    legendOffs = -chart.getLegendSize();
                else if (chart.getLegendPlace() == PlaceEnum.EAST)
                    x -= chart.getLegendSize();
            // The east edge sits margin 1 in from the chart's right side.
            accX = x + (chart.getWidth() - chart.getAreaMargin(1));
            accY = y + (chart.getAreaMargin(0) + chart.getHeight() + legendOffs - chart.getAreaMargin(2)) / 2;
        } else if (type == 2) { // S
            if (chart.getModel().isShowLegend())
                if (chart.getLegendPlace() == PlaceEnum.WEST)
                    legendOffs = chart.getLegendSize();
                else if (chart.getLegendPlace() == PlaceEnum.EAST)
                    legendOffs = -chart.getLegendSize();
                else if (chart.getLegendPlace() == PlaceEnum.SOUTH)
                    y -= chart.getLegendSize();
            accX = x + (chart.getAreaMargin(3) + chart.getWidth() + legendOffs - chart.getAreaMargin(1)) / 2;
            accY = y + (chart.getHeight() - chart.getAreaMargin(2));
        } else {
            // Reached for type 3 and for any value outside 0 to 2, which are all treated as the
            // west edge.
            if (chart.getModel().isShowLegend())
                if (chart.getLegendPlace() == PlaceEnum.NORTH)
                    legendOffs = chart.getLegendSize();
                else if (chart.getLegendPlace() == PlaceEnum.SOUTH)
                    legendOffs = -chart.getLegendSize();
                else if (chart.getLegendPlace() == PlaceEnum.WEST)
                    x += chart.getLegendSize();
            accX = x + chart.getAreaMargin(3);
            accY = y + (chart.getAreaMargin(0) + chart.getHeight() + legendOffs - chart.getAreaMargin(2)) / 2;
        }
        // Only here is the model point converted to screen units, so the margins and legend sizes
        // above are all model values.
        position.setPreciseLocation(accX * scale, accY * scale);
        return position;
    }

    @Override
    public Rectangle getBounds() {
        getPosition();
        int s = 3;
        // The hit box is 7 by 7, starting 3 pixels before the rounded-up position; position.x 10.2
        // gives ceil 11, so bounds.x is 8 and the box covers 8 through 14.
        bounds.x = (int) Math.ceil(position.x) - s;
        bounds.y = (int) Math.ceil(position.y) - s;
        bounds.width = s * 2 + 1;
        bounds.height = s * 2 + 1;
        return bounds;
    }
}
