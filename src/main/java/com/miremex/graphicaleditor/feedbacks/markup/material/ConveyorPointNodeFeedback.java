/*
 * Draws editing feedback for a conveyor point node: a circle sized from the width of its first
 * attached conveyor, with a small ring at its centre. getBounds computes the scaled radius and
 * stores it in a field. paintFigure then draws with that stored radius. So getBounds must run
 * before each paint for the circle to match the current scale.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyorPointNode;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.util.MaterialUtilities;

import java.util.Optional;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class ConveyorPointNodeFeedback extends AbstractFeedback {

    ///////////////////////////////////////////////////////////////////////////
    //region Fields
    ///////////////////////////////////////////////////////////////////////////

    EditableConveyorPointNode node;

    /**
     * Shared between getBounds and paintFigure; holds the scaled radius from the latest getBounds
     * call.
     */
    private float radius = 5;

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Construction
    ///////////////////////////////////////////////////////////////////////////

    public ConveyorPointNodeFeedback(EditableConveyorPointNode node) {
        this.node = node;
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Properties
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public Rectangle getBounds() {
        // Reset to the 5 pixel default on every call so the scale multiplication below never
        // compounds across calls; a node with no connections keeps this default.
        radius = 5f;
        Optional<Conveyor> any = node.getOrigin().getConnections().stream().findFirst();
        if(any.isPresent()) {
            Conveyor c = any.get();
            // Example: a first conveyor 10 pixels wide gives radius 5, and at scale 2 that becomes
            // 10. So dX is 20, and a node at (100, 50) yields bounds (190, 90, 20, 20), or (188,
            // 88, 24, 24) after the 2 pixel expansion.
            radius = (float)(MaterialUtilities.getWidthInPixels(c) / 2);
        }
        radius *= scale;
        double dX = 2 * radius;
        double dY = 2 * radius;

        bounds.x = (int) Math.round(node.getX() * scale - dX / 2);
        bounds.y = (int) Math.round(node.getY() * scale - dY / 2);
        bounds.width = (int) Math.floor(dX);
        bounds.height = (int) Math.floor(dY);
        bounds.expand(2,2);
        return bounds;
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void paintFigure(Graphics graphics) {
        DrawUtilities.translateGraphics(graphics, node, scale);
        Path p = new Path(null);
        p.addArc(-radius, -radius, 2 * radius, 2 * radius, 0, 360);

        float padding = 2;
        // Inner ring of fixed 2 pixel radius, not scaled with the view, marking the node centre.
        p.addArc(-padding, -padding, 2 * padding, 2 * padding, 0, 360);
        graphics.drawPath(p);
        p.dispose();
    }

    //endregion
}
