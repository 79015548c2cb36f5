/*
 * Shows one overhead crane bridge during editing, as a translucent rectangle across the crane's
 * full height with a centre line and a trolley stroke. getBounds finds the owning crane through
 * the parent of the bridge's origin and computes the bridge rectangle in crane-local scaled
 * coordinates. It stores that rectangle with the crane's rotation, its scaled position and the
 * bridge and trolley positions. paintFigure draws only from those fields, so getBounds must run
 * first. Without an overhead crane parent, the bounds are empty.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.ui.PointGeometry;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class SingleBridgeFeedback extends AbstractFeedback {

    ///////////////////////////////////////////////////////////////////////////
    //region Fields
    ///////////////////////////////////////////////////////////////////////////

    private EditableSingleBridge bridge;

    /**
     * Bridge rectangle in crane-local scaled coordinates, set by getBounds and filled and outlined
     * by paintFigure.
     */
    private PrecisionRectangle bridgeRect = new PrecisionRectangle();
    private PrecisionPoint offset = new PrecisionPoint();
    private float rotation;

    /**
     * Created from the parent crane on the first getBounds call that finds one, then kept for
     * later calls.
     */
    private EditableOverheadCrane crane;

    /**
     * Scaled crane-local x of the bridge centre line and y of the trolley, both set by getBounds.
     */
    float bridgeX = 0, trolleyY = 0;

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Construction
    ///////////////////////////////////////////////////////////////////////////

    public SingleBridgeFeedback(EditableSingleBridge bridge) {
        this.bridge = bridge;
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Properties
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public Rectangle getBounds() {
        // Reset on each call so a bridge without a crane paints unrotated.
        rotation = 0;
        final OverheadCraneBridge b = bridge.getOrigin();
        if(crane == null && b.getParent() instanceof OverheadCrane) {
            crane = new EditableOverheadCrane((OverheadCrane) b.getParent());
        }
        if (crane != null) {
            rotation = crane.getRotation();
            offset.setPreciseLocation(crane.getX(), crane.getY());
            offset.scale(scale);
            final double bridgeWidth = crane.getBridgeWidth() * scale;
            final double h = crane.getHeight() * scale;

            bridgeX = (float) (bridge.getBridgeLocation() * scale);
            trolleyY = (float) (bridge.getTrolleyLocation() * scale);
            // Example: bridge width 6 and bridge location 30 at scale 2 give bridgeX 60, so the
            // rectangle starts at x 54, is 12 wide and begins at y 0.
            final double x = bridgeX - bridgeWidth / 2;
            final double y = 0;

            bridgeRect.setPreciseSize(bridgeWidth, h);
            bridgeRect.setPreciseLocation(x, y);

            // Corners are placed in crane-local space, rotated about the crane origin, then moved
            // by the crane's scaled position. This matches the translate-then-rotate that
            // paintFigure applies to the graphics.
            final double[] points = PointGeometry.rectanglePoints(bridgeWidth, h);
            Utilities.translatePoints(points, x, y);
            Utilities.rotatePoints(points, rotation, 0, 0);
            Utilities.translatePoints(points, offset.preciseX(), offset.preciseY());
            Utilities.findBoundsOfPoints(preciseBounds, points);
            preciseBounds.expand(5,5);
            bounds.setBounds(preciseBounds);
        } else {
            bounds.setBounds(0,0,0,0);
        }
        return bounds;
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.translate(offset);
        graphics.rotate(rotation);
        graphics.setAlpha(50);
        graphics.setBackgroundColor(FEEDBACK_COLOR);
        graphics.fillRectangle(bridgeRect);
        graphics.setAlpha(255);

        final int width = bridgeRect.width;
        Path p = new Path(null);
        p.moveTo(bridgeX, 0);
        p.lineTo(bridgeX, bridgeRect.height);

        // width is the integer width of the rectangle, and width / 2 is integer division. So for
        // an odd width such as 13, the trolley stroke spans 12 pixels.
        p.moveTo(bridgeX - width / 2, trolleyY);
        p.lineTo(bridgeX + width / 2, trolleyY);

        graphics.drawPath(p);
        p.dispose();

        graphics.drawRectangle(bridgeRect);
    }

    //endregion
}
