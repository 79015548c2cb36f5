/*
 * Draws a lift as a rotatable rectangle with a vertical centre line, two opposed arrows and a
 * circle for each connection point. update refreshes the colours, the connection helper, the port
 * radius and the bounds of the rotated rectangle. paintFigure draws the body in rotated local
 * coordinates, undoes the transforms, then draws ports at absolute positions taken from the
 * helper. zoomChanged stores the zoom that paintFigure uses to drop arrows too small to see.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.editable.markup.material.EditableLift;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.support.LiftConnectionHelper;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

@SuppressWarnings("serial")
public class LiftFigure extends AbstractFigure implements ZoomListener {

    private Lift lift;
    private EditableLift editableLift;
    private LiftConnectionHelper connectionHelper;

    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
            "x", "y", "Width", "Height", "Depth", "Line Color", "Fill Color",
            "Rotation"
    });

    /**
     * Starts at 6; update replaces it with a value of at most 4.
     */
    private double portRadius = 6;
    /**
     * Set by zoomChanged and read only by the arrow size check.
     */
    private double zoom = 1;

    private FigureColor lineColor = new FigureColor();
    private FigureColor fillColor = new FigureColor();

    public LiftFigure(Lift lift) {
        super(lift);

        this.lift = lift;
        editableLift = new EditableLift(this.lift);
        connectionHelper = new LiftConnectionHelper(this.lift);

    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void paintFigure(Graphics g) {
        g.setAntialias(SWT.ON);

        DrawUtilities.translateGraphics(g, editableLift, 1);
        DrawUtilities.rotateGraphics(g, editableLift.getRotation());

        final float w = (float)editableLift.getWidth();
        final float h = (float)editableLift.getHeight();

        // A new rectangle path is built and disposed on each paint.
        Path lift = new Path(null);
        lift.addRectangle(-w / 2.0f, -h / 2.0f, w, h);

        g.setLineWidth(1);

        if(fillColor.isVisible()) {
            fillColor.setBackground(g);
            g.fillPath(lift);
        }

        if(lineColor.isVisible()) {
            lineColor.setForeground(g);
            g.drawPath(lift);
        }

        lift.dispose();

        // Width 0 asks for the thinnest line for the centre line and arrows.
        g.setLineWidth(0);

        if(lineColor.isVisible()) {
            lineColor.setForeground(g);

            Path moveLine = new Path(null);

            moveLine.moveTo(0, -h / 2.0f);
            moveLine.lineTo(0, h / 2.0f);

            g.drawPath(moveLine);

            moveLine.dispose();

            // For w = 40 the arrow length is 4, so at zoom 0.25 it spans 1 pixel, not more than
            // 1.2, and the arrows are skipped.
            final double arrowLength = w / 10.0f;
            if (zoom * arrowLength > 1.2) {
                // Capped at a quarter of the height: with h = 40 this is min(4, 10) = 4.
                final double arrowWidth = Math.min(arrowLength, h / 4.0f);
                Vector vector = new Vector(0, -1);
                // The up arrow sits at a quarter width, 3.5 arrow widths below the top; for w = h
                // = 40 this is (10, 14), moved to centre-based (-10, -6).
                PrecisionPoint p = new PrecisionPoint(w / 4.0f, 3.5*arrowWidth);
                p.translate(-w / 2.0f, -h / 2.0f);
                DrawUtilities.drawArrow(g, p, vector, arrowWidth, arrowWidth, arrowLength, false, false);
                // The second arrow points down at three quarters width near the bottom: (30, 26)
                // becomes (10, 6).
                vector.y *= -1;
                p.setPreciseLocation(3.0f * w / 4.0f, h - 3.5*arrowWidth);
                p.translate(-w / 2.0f, -h / 2.0f);
                DrawUtilities.drawArrow(g, p, vector, arrowWidth, arrowWidth, arrowLength, false, false);
            }
        }

        // Transforms are undone in reverse order so the ports use absolute coordinates.
        DrawUtilities.rotateGraphics(g, -editableLift.getRotation());
        DrawUtilities.translateGraphics(g, editableLift, -1);

        for (int pointIndex=0; pointIndex<connectionHelper.getAbsoluteConnectionPoints().size(); pointIndex++) {
            Path circle = new Path(null);
            DrawUtilities.addOval(circle, connectionHelper.getAbsoluteConnectionPoints().get(pointIndex), portRadius);
            g.setBackgroundColor(connectionHelper.isConnected(pointIndex) ?
                    FigureColors.PORT_DISCONNECTED_FILL_COLOR.getColor(isIgnored()) : ColorConstants.white);
            g.fillPath(circle);
            g.drawPath(circle);
            circle.dispose();
        }
    }

    @Override
    public void update() {
        lineColor.createColor(this, lift.getLineColor(), lift.getLineMaterial());
        fillColor.createColor(this, lift.getFillColor(), lift.getFillMaterial());

        connectionHelper.update();

        double w = editableLift.getWidth();
        double h = editableLift.getHeight();
        // For a 40 by 20 lift the radius is min(4, 20 / 8) = 2.5.
        portRadius = Math.min(4, Math.min(w, h) / 8);
        double scale = 1;
        // A margin of 1 unit added around the rectangle's corners.
        double dildo = 1 * scale;
        double xl = -w / 2 - dildo;
        double yl = -h / 2 - dildo;
        double xr = w / 2 + dildo;
        double yr = h / 2 + dildo;

        double[] pts = new double[] { xl, yl, xr, yl, xr, yr, xl, yr };
        // Corners are rotated about the origin and then moved to the lift position, so the bounds
        // enclose the rotated shape before a further 5 units per side are added.
        Utilities.rotatePoints(pts, editableLift.getRotation(), 0, 0);
        Utilities.translatePoints(pts, editableLift.getX() * scale, editableLift.getY() * scale);
        Utilities.findBoundsOfPoints(bounds, pts);
        bounds.expand(5,5);
    }

    @Override
    public void zoomChanged(double newZoom) {
        zoom = newZoom;
    }
}
