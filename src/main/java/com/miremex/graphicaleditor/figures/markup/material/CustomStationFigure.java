package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("serial")
public class CustomStationFigure extends AbstractShapeFigure {

    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{"x", "y", "pointlist changed", "Line Width", "Line Color", "Line Style", "Fill Color", "Polyline closed", "Shape Draw Mode"});
    private CustomStation station;
    private Path path;

    public CustomStationFigure(CustomStation station) {
        super(station);
        this.station = station;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.setAntialias(1);
        g.translate((float)station.getX(), (float)station.getY());
        // A fill material takes precedence over a fill colour; with neither, nothing is filled.
        if (station.getFillMaterial() != null) {
            g.setBackgroundPattern(Utilities.getPatternForMaterial(station.getFillMaterial(), getAlpha()));
            g.fillPath(path);
        } else {
            if (fillColor != null) {
                g.setBackgroundColor(fillColor);
                g.setAlpha(fillColorAlpha);
                g.fillPath(path);
            }
        }
        g.setLineAttributes(new LineAttributes((float)getLineWidth()));
        if (station.getLineMaterial() != null) {
            // A material outline uses a bevel join and skips the line style.
            g.setLineJoin(SWT.JOIN_BEVEL);
            g.setForegroundPattern(Utilities.getPatternForMaterial(station.getLineMaterial(), getAlpha()));
            g.drawPath(path);
        } else {
            if (lineColor != null) {
                // The style applied here is undone by dropLineStyle after drawing.
                Utilities.applyLineStyle(g, getLineStyle(), getLineWidth());
                // In 3D draw mode the corners get a bevel join.
                if (station.getDrawMode().isShowIn3D()) {
                    g.setLineJoin(SWT.JOIN_BEVEL);
                }
                g.setForegroundColor(lineColor);
                g.setAlpha(lineColorAlpha);
                g.drawPath(path);
                Utilities.dropLineStyle(g);
            }
        }
    }

    /**
     * Always solid, whatever the station's own line style property holds.
     */
    private EnumLineStyle getLineStyle() {
        return EnumLineStyle.SOLID;
    }

    /**
     * Fixed at 2.0, used both for drawing and for hit-test margins.
     */
    private double getLineWidth() {
        return 2.0;
    }

    @Override
    public void update() {
        // With a line colour this is 2.0 * 4 / 2 = 4 units of padding per side; without one it is
        // 0.
        double linewidthhalf = station.getLineColor() == null ? 0 : getLineWidth() * 4 / 2;
        // width and height temporarily hold the maximum x and y of the points
        bounds.setPreciseBounds(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        // The previous path is disposed only if it exists and is still live.
        if (path != null && !path.isDisposed()) {
            path.dispose();
        }
        path = new Path(Display.getCurrent());
        PointList polyPoints = station.getPointList();
        PrecisionPoint s = new PrecisionPoint();
        // With an empty point list the loop never runs and the sentinel values stay in the bounds.
        for (int i = 0; i < polyPoints.size(); ++i) {
            polyPoints.getPoint(s, i);
            if (i == 0) {
                path.moveTo((float)s.preciseX(), (float)s.preciseY());
            } else {
                path.lineTo((float)s.preciseX(), (float)s.preciseY());
            }
            // The point is shifted only after it is added to the path, so the path stays local
            // while the bounds become absolute.
            s.translate(station.getX(), station.getY());
            if (s.preciseX() < bounds.preciseX()) bounds.setPreciseX(s.preciseX());
            if (s.preciseX() > bounds.preciseWidth()) bounds.setPreciseWidth(s.preciseX());

            if (s.preciseY() < bounds.preciseY()) bounds.setPreciseY(s.preciseY());
            if (s.preciseY() > bounds.preciseHeight()) bounds.setPreciseHeight(s.preciseY());
        }
        if (station.isClosed()) {
            path.close();
        }
        // Points spanning x 0 to 10 at station x 100 give min 100 and max 110, so width = 110 -
        // 100 + 8 + 1 = 19 and x becomes 96.
        bounds.setPreciseSize(bounds.preciseWidth() - bounds.preciseX() + 2.0 * linewidthhalf + 1, bounds.preciseHeight() - bounds.preciseY() + 2.0 * linewidthhalf + 1);
        bounds.setPreciseLocation(bounds.preciseX() - linewidthhalf, bounds.preciseY() - linewidthhalf);

        createFillColor(station.getFillColor());
        createLineColor(station.getLineColor());
    }

    @Override
    public boolean containsPoint(double x, double y, int marginInPixels) {
        // A 3-pixel margin gives 3 + 1 = 4.
        int margin = (int)(marginInPixels + getLineWidth() / 2.0);
        PointList points = station.getPointList();
        // The query point is made relative to the station, matching the point list.
        PrecisionPoint p = new PrecisionPoint(x - station.getX(), y - station.getY()); // non-rotated
        if (station.getLineColor() != null) {
            final PrecisionPoint start = new PrecisionPoint();
            final PrecisionPoint end = new PrecisionPoint();
            int linesCount = points.size();
            // A closed shape gets one more segment: 4 points closed give 4 segments, ending with 3
            // to 0, while open they give 3.
            if (station.isClosed()) {
                ++linesCount;
            }
            for (int i = 0; i < linesCount - 1; ++i) {
                points.getPoint(start, i);
                // The modulo wraps the last end index back to the first point.
                points.getPoint(end, (i + 1) % (points.size()));
                if (Utilities.segmentContainsPoint(p, start, end, margin)) {
                    return true;
                }
            }
        }
        // The interior counts as a hit only when there is a fill colour or material.
        return (station.getFillColor() != null || station.getFillMaterial() != null) && points.polygonContainsPoint(p.x, p.y);
    }

    @Override
    public void dispose() {
        super.dispose();
        Utilities.dispose(path);
    }
}
