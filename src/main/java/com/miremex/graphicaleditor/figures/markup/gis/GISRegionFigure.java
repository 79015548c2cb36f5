/*
 * Draws a GIS region as a closed outline, filled from its material or fill colour, and tests hits
 * against both its edge and its inside. update runs the base update, prepares the fill colour and
 * repeats the first point at the end so the ring is closed. paintFigure and containsPoint both
 * work in coordinates relative to the figure's x and y.
 */
package com.miremex.graphicaleditor.figures.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class GISRegionFigure extends AbstractPointableGISFigure<GISRegion> {
    
    private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Line Width", "Line Style", "Line Color", "Fill Color", "pointlist changed", "Rotation");
    
    public GISRegionFigure(GISRegion model) {
        super(model);
    }
    
    @Override
    public void update() {
        super.update();
        
        createFillColor(model.getFillColor());
        
        // Append the first point again, so the drawn outline and the edge hit test also cover the
        // closing edge back to the start.
        points.addPoint(points.getFirstPoint());
    }
    
    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }
    
    @Override
    protected void paintFigure(Graphics g) {
        clipGisBorders(g);
        
        g.setAntialias(SWT.ON);
        g.setLineWidth(1);
        
        g.translate((float) getX(), (float) getY());
        
        MaterialEnum fillMaterial;
        int fillAlpha;
        Color pathColor;
        // Previews fill in gray at half opacity and ignore the model's material.
        if (isTempFigure()) {
            fillMaterial = null;
            fillAlpha = 128;
            pathColor = ColorConstants.gray;
        } else {
            fillMaterial = model.getFillMaterial();
            fillAlpha = fillColorAlpha;
            pathColor = fillColor;
        }
        
        // A fill material takes precedence over the fill colour; with neither, only the line is
        // drawn.
        if (fillMaterial != null) {
            g.setBackgroundPattern(Utilities.getPatternForMaterial(fillMaterial, getAlpha()));
            fillShape(g);
        } else if (pathColor != null) {
            g.setBackgroundColor(pathColor);
            g.setAlpha(fillAlpha);
            fillShape(g);
        }
        
        drawLine(g);
    }
    
    @Override
    protected void drawShape(Graphics g) {
        if (drawOval) {
            g.drawOval(oval);
        } else {
            g.drawPolygon(points);
        }
    }
    
    /**
     * Only polygons are filled here; in oval mode nothing is filled.
     */
    private void fillShape(Graphics g) {
        if (!drawOval) {
            g.fillPolygon(points);
        }
    }
    
    @Override
    public boolean containsPoint(double x, double y, int tolerance) {
        if (getGISMap() != null && !gisBounds.contains(x, y)) {
            return false;
        }
    
        // Move the query into the figure's local frame, where the points are stored, and truncate
        // to whole pixels. A hit is any point within tolerance of the outline or inside the
        // polygon.
        x -= getX();
        y -= getY();
        
        if (points.polylineContainsPoint((int) x, (int) y, tolerance)) {
            return true;
        }
        
        return points.polygonContainsPoint((int) x, (int) y);
    }
}
