/*
 * Shows a conveyor node as the polygon formed from the ends of its attached conveyors. Nodes whose
 * model is not a TransferTable also get a small centre circle. getBounds clears and rebuilds the
 * conveyor end list and the outline from the origin node, scales the outline, and boxes it around
 * the node's scaled position. paintFigure draws that stored outline, so it shows the shape from
 * the most recent getBounds call.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.rail.AbstractEditablePointNode;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.material.TurntableFigure;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.ConveyorEnd;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class TurntableFeedback extends AbstractFeedback {

    ///////////////////////////////////////////////////////////////////////////
    //region Fields
    ///////////////////////////////////////////////////////////////////////////

    private List<ConveyorEnd> ends = new ArrayList<>();
    /**
     * Polygon outline in node-relative scaled coordinates, rebuilt by getBounds and drawn by
     * paintFigure.
     */
    private PointList outline = new PrecisionPointList();
    private AbstractEditablePointNode<? extends AbstractConveyorNode> node;

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Construction
    ///////////////////////////////////////////////////////////////////////////

    public TurntableFeedback(AbstractEditablePointNode<? extends AbstractConveyorNode> node) {
        this.node = node;
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Properties
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public Rectangle getBounds() {
        // Both lists are cleared first so only this call's ends and points are used.
        outline.removeAllPoints();
        ends.clear();
        final AbstractConveyorNode origin = node.getOrigin();
        MaterialUtilities.createConveyorEnds(origin, ends);
        // The raw (List) cast passes the ConveyorEnd list without a generic type check.
        TurntableFigure.createPolygonOutline((List) ends, outline);

        Utilities.scalePoints(outline, scale);
        Utilities.findBoundsOfPoints(bounds, outline);
        // Example: scaled outline points spanning (-20, -10) to (20, 10) for a node at (50, 40) at
        // scale 2 give a box moved by (100, 80) to (80, 70, 40, 20). The 10 pixel padding then
        // makes it (70, 60, 60, 40).
        bounds.translate(node.getX() * scale, node.getY() * scale);
        final double padding = 10;
        bounds.expand(padding, padding);
        return bounds;
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void paintFigure(Graphics graphics) {
        DrawUtilities.translateGraphics(graphics, node, this.scale);
        graphics.drawPolygon(outline);

        graphics.setAntialias(SWT.ON);
        // Transfer tables get only the outline; every other node model also gets the centre
        // circle.
        if(!(node.getModel() instanceof TransferTable)) {
            Path path = new Path(null);
            // The radius grows with scale: at scale 1.5 it is 3 pixels, a circle 6 across centred
            // on the node.
            float radius = (float) (2 * scale);
            path.addArc(-radius, -radius, 2 * radius, 2 * radius, 0, 360);
            graphics.drawPath(path);
            path.dispose();
        }
    }

    //endregion
}
