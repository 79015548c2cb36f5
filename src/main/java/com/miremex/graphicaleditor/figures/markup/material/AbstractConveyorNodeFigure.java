/*
 * Draws a junction where conveyors meet, shaped by the ends of the conveyors attached to it.
 * update copies the node location, rebuilds the list of conveyor ends and their base segments,
 * replaces the outline path and derives the bounds from it, then recreates the line and fill
 * colours. The outline is built in coordinates local to the node, so the bounds are shifted by the
 * location afterwards. The static outline builders accept any list of segment ends, and dispose
 * frees the path and both colours.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.support.ConveyorEnd;
import com.miremex.objectmodel.support.SegmentEnd;
import com.miremex.ui.PointGeometry;
import com.miremex.ui.ShiftedSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class AbstractConveyorNodeFigure<T extends AbstractConveyorNode> extends AbstractFigure implements Disposable {
    
    protected T model;
    protected FigureColor lineColor = new FigureColor();
    protected FigureColor fillColor = new FigureColor();

    /**
     * Outline from the last update, in local coordinates. It holds native resources and is
     * disposed before each replacement and in dispose.
     */
    protected Path swtPath;
    
    /**
     * Conveyor ends attached to the node, refilled on each update. Their order decides which
     * neighbours are joined in the outline.
     */
    protected List<ConveyorEnd> roadEnds = new ArrayList<>();
    protected List<ShiftedSegment> baseSegments = new ArrayList<>();
    
    private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Line Width", "Line Color", "Line Style", "Fill Color");
    
    public AbstractConveyorNodeFigure(T model) {
        super(model);
        this.model = model;
    }
    
    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }
    
    /**
     * Dotted lines from the node origin to each end's base point, drawn at the thinnest line
     * width. The temporary path is freed afterwards.
     */
    protected void drawCenterLines(Graphics g) {
        g.setLineWidth(0);
        g.setLineStyle(SWT.LINE_DOT);
        Path curvePath = new Path(null);
        roadEnds.forEach(r -> {
            curvePath.moveTo(0, 0);
            DrawUtilities.pathLineTo(curvePath, r.getBasePoint());
        });
        
        g.drawPath(curvePath);
        
        curvePath.dispose();
    }
    
    @Override
    public void update() {
        PointGeometry.copyLocation(model, location);
        
        // Both lists are cleared before they are refilled, so repeated updates do not pile up
        // entries.
        roadEnds.clear();
        MaterialUtilities.createConveyorEnds(model, roadEnds);
        
        baseSegments.clear();
        for (SegmentEnd end : roadEnds) {
            baseSegments.addAll(end.createBaseSegments(false));
        }
        
        // Free the previous outline before building a new one.
        Utilities.dispose(swtPath);
        swtPath = createOutline();
        
        Utilities.findBoundsOfPath(bounds, swtPath);
        
        // The path is local to the node, so the bounds are moved by its location.
        bounds.translate(location);
        
        lineColor.createColor(this, model.getLineColor(), model.getLineMaterial());
        fillColor.createColor(this, model.getFillColor(), model.getFillMaterial());
    }
    
    /**
     * Subclasses may override this to supply another outline. The default is the rounded outline
     * with width 1.
     */
    protected Path createOutline() {
        return AbstractConveyorNodeFigure.createRoundedOutline(roadEnds, 1);
    }
    
    /**
     * With two or more ends, each end contributes its base segments and then the side segments
     * running to the next end, so the outline goes round the node once. With one end or none, it
     * falls back to the straight polygon outline, traced as a move to the first point and lines to
     * the rest.
     */
    public static Path createRoundedOutline(List<? extends SegmentEnd<?>> roadEnds, double width) {
        Path path = new Path(null);
        PrecisionPoint point = new PrecisionPoint();
        
        int n = roadEnds.size();
        if (n > 1) {
            List<ShiftedSegment> fillSegments = new ArrayList<>();
            for (int i = 0; i < n; ++i) {
                SegmentEnd current = roadEnds.get(i);
                // The modulo wraps the last end back to the first: for three ends, the pairs are 0
                // to 1, 1 to 2 and 2 to 0.
                SegmentEnd next = roadEnds.get((i + 1) % n);
                
                fillSegments.addAll(current.createBaseSegments(true));
                fillSegments.addAll(current.createRightSideSegments(next));
            }
    
            DrawUtilities.addSegmentsToPath(path, fillSegments, 1);
        } else {
            PointList out = AbstractConveyorNodeFigure.createPolygonOutline(roadEnds, new PrecisionPointList());
            
            for (int j = 0; j < out.size(); ++j) {
                out.getPoint(point, j);
    
                if (j == 0) {
                    DrawUtilities.pathMoveTo(path, point);
                } else {
                    DrawUtilities.pathLineTo(path, point);
                }
            }
        }
        
        return path;
    }
    
    /**
     * Fills out with a straight outline and returns it. Two or more ends give two points per end,
     * its right end point then the next end's left end point, so three ends give six points. One
     * end gives a four point cap, and no ends give a fixed square.
     */
    @SuppressWarnings("Duplicates")
    public static PointList createPolygonOutline(List<? extends SegmentEnd<?>> roadEnds, PointList out) {
        int n = roadEnds.size();

        if (n > 1) {
            int numPoints = roadEnds.size();
            for (int i = 0; i < numPoints; ++i) {
                SegmentEnd current = roadEnds.get(i);
                SegmentEnd next = roadEnds.get((i + 1) % numPoints);
    
                PrecisionPoint right = current.getRightEndPoint();
                PrecisionPoint left = next.getLeftEndPoint();
    
                out.addPoint(right);
                out.addPoint(left);
            }
        } else if (n == 1) {
            SegmentEnd end = roadEnds.get(0);
    
            double halfWidth = end.getWidth();
    
            PrecisionPoint right = end.getRightEndPoint();
            // Points reached from each end point along the end's tangent at twice the width;
            // right, rightBase, leftBase and left are added in that order to close a four point
            // shape.
            PrecisionPoint rightBase = end.getTangentPoint(right, 2 * halfWidth);
    
            PrecisionPoint left = end.getLeftEndPoint();
            PrecisionPoint leftBase = end.getTangentPoint(left, 2 * halfWidth);
    
            PointGeometry.addPoints(out, right, rightBase, leftBase, left);
        } else {
            // Square used when there are no ends: corners at plus and minus 10, so it is 20 by 20
            // and centred on the node origin.
            int c = 10;
            int[] data = new int[]{-c, -c, -c, c, c, c, c, -c};
            out.addAll(new PointList(data));
        }
        
        return out;
    }
    
    @Override
    public void dispose() {
        Utilities.dispose(swtPath);
        lineColor.dispose();
        fillColor.dispose();
    }
}
