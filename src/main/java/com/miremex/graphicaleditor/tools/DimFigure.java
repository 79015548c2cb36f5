/*
 * Dims the whole area of its parent except a GIS map. Each paint builds one path from the map's
 * zoomed rectangle and this figure's rectangle and fills it with translucent gray, so the map area
 * is left uncovered. The figure's bounds mirror the parent's bounds each time they are asked for,
 * and zoomChanged supplies the factor that scales the map's bounds.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class DimFigure extends Figure implements ZoomListener {

    /**
     * Refilled from the map on every paint and scaled by zoom; e.g. map bounds (10,20,30,40) at
     * zoom 2 become (20,40,60,80).
     */
    private PrecisionRectangle preciseBounds = new PrecisionRectangle();
    private double zoom = 1;


    private GISMap map;

    public DimFigure(GISMap map) {
        this.map = map;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        PointList pts = toPointList(getBounds());

        Utilities.findPreciseBounds(preciseBounds, map);
        preciseBounds.scale(zoom);

        // The map rectangle is converted to integer coordinates before tracing.
        PointList mapCenter = toPointList(new Rectangle(preciseBounds));

        org.eclipse.draw2d.geometry.PrecisionPoint p = new org.eclipse.draw2d.geometry.PrecisionPoint();
        Path p1 = new Path(null);
        mapCenter.getPoint(p, 0);
        p1.moveTo((float) p.x, (float) p.y);
        // The map rectangle is traced top-left, top-right, bottom-right, bottom-left.
        for (int i = 1; i < mapCenter.size(); i++) {
            mapCenter.getPoint(p, i);
            p1.lineTo((float) p.x, (float) p.y);
        }
        // The figure rectangle is traced in the opposite direction through indices 4, 3, 2, 1, 0,
        // so the map area forms a hole. E.g. bounds (0,0,800,600) and map (100,100,200,150) grey
        // everything except x 100 to 300, y 100 to 250.
        for (int i = 0; i < pts.size(); i++) {
            pts.getPoint(p, (4 - i) % pts.size());
            p1.lineTo((float) p.x, (float) p.y);
        }
        p1.close();

        // Alpha 150 of 255 lets the content outside the map show through the gray.
        graphics.setAlpha(150);
        graphics.setBackgroundColor(ColorConstants.gray);
        graphics.fillPath(p1);

        p1.dispose();

    }

    /**
     * Returned when there is no parent: initially empty, otherwise the last parent bounds seen.
     */
    private PrecisionRectangle cachedBounds = new PrecisionRectangle();

    @Override
    public org.eclipse.draw2d.geometry.Rectangle getBounds() {
        IFigure parent = getParent();
        if(parent != null) {
            org.eclipse.draw2d.geometry.Rectangle newBounds = parent.getBounds().getCopy();
            cachedBounds.setBounds(newBounds);
        }
        return cachedBounds;
    }

    /**
     * Five points, with the last repeating the top-left corner so the outline closes.
     */
    private org.eclipse.draw2d.geometry.PointList toPointList(org.eclipse.draw2d.geometry.Rectangle r) {
        org.eclipse.draw2d.geometry.PointList points = new org.eclipse.draw2d.geometry.PointList();
        points.addPoint(new org.eclipse.draw2d.geometry.Point(r.x, r.y));
        points.addPoint(new org.eclipse.draw2d.geometry.Point(r.x + r.width, r.y));
        points.addPoint(new org.eclipse.draw2d.geometry.Point(r.x + r.width, r.y + r.height));
        points.addPoint(new org.eclipse.draw2d.geometry.Point(r.x, r.y + r.height));
        points.addPoint(new org.eclipse.draw2d.geometry.Point(r.x, r.y));
        return points;
    }


    @Override
    public void zoomChanged(double zoom) {
        this.zoom = zoom;
    }
}
