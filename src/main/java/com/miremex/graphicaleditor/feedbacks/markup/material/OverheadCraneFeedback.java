/*
 * Shows an overhead crane during editing: two solid rails, dotted end lines, each bridge as a
 * rectangle with a trolley stroke, and a tinted fill when the crane has a target. getBounds
 * rebuilds the bridge list by pairing the edited model's bridges with the origin's bridges by
 * index. paintFigure draws from that list, so it shows the bridges from the latest getBounds call.
 * Drawing uses crane-local scaled coordinates with one corner of the crane at the origin.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableOverheadCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.ui.PointGeometry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class OverheadCraneFeedback extends AbstractFeedback {

    ///////////////////////////////////////////////////////////////////////////
    //region Fields
    ///////////////////////////////////////////////////////////////////////////

    private EditableOverheadCrane crane;
    /**
     * Rebuilt in getBounds and read by paintFigure; one entry per bridge index present in both the
     * model and the origin.
     */
    private List<EditableSingleBridge> bridges = new ArrayList<>();

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Construction
    ///////////////////////////////////////////////////////////////////////////

    public OverheadCraneFeedback(EditableOverheadCrane crane) {
        this.crane = crane;
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////////
    //region Implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void paintFigure(Graphics graphics) {
        DrawUtilities.translateGraphics(graphics, crane, scale);
        DrawUtilities.rotateGraphics(graphics, crane.getRotation());
        float width = (float) (crane.getWidth() * scale);
        float height = (float) (crane.getHeight() * scale);

        // Dotted lines at x 0 and x width, joining the ends of the two rails.
        graphics.setLineStyle(SWT.LINE_DOT);
        graphics.drawLine(0, 0, 0, (int) height);
        graphics.drawLine((int) width, 0, (int) width, (int) height);

        graphics.setLineStyle(SWT.LINE_SOLID);

        float bridgeWidth = (float) (crane.getBridgeWidth() * scale);
        float halfBW = 0.5f * bridgeWidth;
        Path rails = new Path(null);
        rails.moveTo(0, 0);
        rails.lineTo(width, 0);
        rails.moveTo(0, height);
        rails.lineTo(width, height);

        // Each bridge adds a stroke one bridge width long, centred on its bridge location, at its
        // trolley location. These strokes share the rails path so everything is drawn in one call.
        for (EditableSingleBridge b : bridges) {
            float x = (float) (b.getBridgeLocation() * scale);
            float y = (float) (b.getTrolleyLocation() * scale);

            rails.moveTo(x - halfBW, y);
            rails.lineTo(x + halfBW, y);
        }

        graphics.drawPath(rails);
        rails.dispose();

        Path bridgesPath = new Path(null);
        for (EditableSingleBridge b : bridges) {
            bridgesPath.addRectangle((float) (b.getBridgeLocation() * scale) - bridgeWidth / 2, 0,
                    bridgeWidth, height);
        }
        graphics.drawPath(bridgesPath);

        Color fg = graphics.getForegroundColor();
        // A crane with a target is filled green at alpha 120, or with the foreground colour at
        // alpha 45 when the inherited wrong flag is set.
        final boolean hasConnections = crane.getTarget() != null;

        if (hasConnections) {
            graphics.setBackgroundColor(!wrong ? ColorConstants.green : fg);
            graphics.setAlpha(!wrong ? 120 : 45);
            graphics.fillRectangle(0, 0, (int) width, (int) height);
        }

        bridgesPath.dispose();
    }

    @Override
    public Rectangle getBounds() {
        bridges.clear();

        List<OverheadCraneBridge> oBridges = crane.getOrigin().getBridges();
        // This local shadows the field, which is why the loop below adds to this.bridges.
        List<OverheadCraneBridge> bridges = crane.getModel().getBridges();
        // Only indices present in both lists are paired; extra bridges in the longer list are not
        // shown.
        int min = Math.min(oBridges.size(), bridges.size());
        for (int i = 0; i < min; i++) {
            EditableSingleBridge b = new EditableSingleBridge(bridges.get(i));
            b.setOrigin(oBridges.get(i));
            this.bridges.add(b);
        }
        final double w = crane.getWidth() * scale;
        final double h = crane.getHeight() * scale;
        final float bridgeWidth = (float) (crane.getBridgeWidth() * scale);

        final float extraMargin = 5.f;
        double[] points = PointGeometry.rectanglePoints(w, h);
        Utilities.rotatePoints(points, crane.getRotation(), 0, 0);
        Utilities.translatePoints(points, crane.getX() * scale, crane.getY() * scale);
        Utilities.findBoundsOfPoints(preciseBounds, points);
        // The horizontal margin gains half a bridge width, the amount a bridge centred at an end
        // reaches past the span. For example, a bridge width of 4 at scale 2 gives 5 + 4 = 9
        // pixels left and right, and 5 above and below.
        preciseBounds.expand(extraMargin + bridgeWidth / 2, extraMargin);
        bounds.setBounds(preciseBounds);
        return bounds;
    }

    //endregion
}
