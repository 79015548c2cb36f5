/*
 * Draws a GIS route as an open polyline through its points, with no fill, and counts a hit only
 * near the line itself. Drawing and hit testing both work relative to the figure's x and y. When
 * there is a map, points outside its area never hit.
 */
package com.miremex.graphicaleditor.figures.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class GISRouteFigure extends AbstractPointableGISFigure<GISRoute> {
    
    private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Line Width", "Line Color", "Line Style", "Fill Color", "pointlist changed", "Rotation");
    
    public GISRouteFigure(GISRoute model) {
        super(model);
    }
    
    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }
    
    @Override
    protected void paintFigure(Graphics g) {
        clipGisBorders(g);
        
        g.setAntialias(SWT.ON);
        g.translate((float) getX(), (float) getY());
        
        drawLine(g);
    }
    
    @Override
    protected void drawShape(Graphics g) {
        g.drawPolyline(points);
    }
    
    @Override
    public boolean containsPoint(double x, double y, int tolerance) {
        if (getGISMap() != null && !gisBounds.contains(x, y)) {
            return false;
        }
    
        // Local coordinates are truncated to int to match the stored point list.
        x -= getX();
        y -= getY();
        
        return points.polylineContainsPoint((int) x, (int) y, tolerance);
    }
}
