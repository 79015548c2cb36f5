/*
 * Draws a stop line as one straight stroke across a road. update() takes its position and two end
 * points from an EditableRoadStopline wrapper and turns them into absolute points. It then fits
 * the bounds around those points. paintFigure strokes between the same points, and containsPoint
 * hit-tests against them through a LineSegment sharing those point objects.
 */
package com.miremex.graphicaleditor.figures.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadStopline;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.LineSegment;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class RoadStoplineFigure extends AbstractShapeFigure {
    private RoadStopline stopline;
    private PrecisionPoint position = new PrecisionPoint();
    private PrecisionPoint startPoint = new PrecisionPoint();
    private PrecisionPoint endPoint = new PrecisionPoint();
    /**
     * The hit tester holds the same point instances that update() moves with setLocation, so the
     * points must be changed in place, never replaced.
     */
    private LineSegment lineHitTester = new LineSegment(startPoint, endPoint);

    private FigureColor lineColor = new FigureColor();
    EditableRoadStopline editableStopline;

    private static final Set<String> relevantProperties = Utilities.createHashSet(
            "x",
            "y",
            "Right Lane",
            "Left Lane",
            "Offset",
            "Rotation"
    );

    public RoadStoplineFigure(RoadStopline stopline) {
        super(stopline);
        this.stopline = stopline;
        this.editableStopline = new EditableRoadStopline(stopline);
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        if (lineColor.isVisible()) {
            graphics.setAntialias(SWT.ON);
            graphics.setAlpha(getAlpha());
            Path path = new Path(null);
            DrawUtilities.pathMoveTo(path, startPoint);
            DrawUtilities.pathLineTo(path, endPoint);

            double zoom = 1;
            // The stroke is three times the parent road's delimiter line width, or 3 when the
            // parent is not a Road.
            if (stopline.getParent() instanceof Road)
                zoom = Utilities.getDelimiterLineWidth(((Road) stopline.getParent()));
            lineColor.setForeground(graphics);
            graphics.setLineWidthFloat((float) (zoom * 3));
            graphics.drawPath(path);
            path.dispose();
        }
    }

    @Override
    public void update() {
        lineColor.createColor(this, RoadUtilities.getLaneDelimiterColor(stopline.getParent()), null);

        double zoom = 1;
        double width = 40.0 * zoom;
        double height = 40.0 * zoom;
        bounds.x = (int) Math.round(stopline.getX() * zoom - width / 2);
        bounds.y = (int) Math.round(stopline.getY() * zoom - height / 2);
        bounds.width = (int) Math.floor(width);
        bounds.height = (int) Math.floor(height);

        // End points come relative to the stop line's position and are translated to absolute
        // coordinates. The bounds then reset to a zero-size box at the position and grow to
        // include both ends, plus 5. Example: position (100,50) with points (−10,0) and (10,0)
        // gives x from 85 to 115 and y from 45 to 55.
        position.setLocation(editableStopline.getPosition());
        startPoint.setLocation(editableStopline.getPoint(0));
        endPoint.setLocation(editableStopline.getPoint(1));
        startPoint.translate(position);
        endPoint.translate(position);
        bounds.setLocation(position);
        bounds.setPreciseHeight(0);
        bounds.setPreciseWidth(0);
        bounds.union(startPoint);
        bounds.union(endPoint);
        bounds.expand(5, 5);
    }

    @Override
    public boolean containsPoint(double x, double y, int zoom) {
        // The third argument is used as a tolerance, widened by 3 before testing the distance to
        // the line.
        return lineHitTester.isNear(x, y, zoom + 3);
    }

    @Override
    public void dispose() {
        super.dispose();
        lineColor.dispose();
    }
}
