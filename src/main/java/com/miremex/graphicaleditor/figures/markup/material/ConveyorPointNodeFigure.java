/*
 * Draws a conveyor point node as a disc in the colour of the conveyor it joins, with a one-pixel
 * black rim. update picks the radius and colour from the node's first connection, or a radius of 5
 * and the default conveyor colour when there is none. It then rebuilds two concentric circle paths
 * centred on the origin and sets bounds around the node position. paintFigure translates to the
 * node and fills both paths, so update must run before the first paint. dispose releases both
 * native paths.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;

import java.util.Optional;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class ConveyorPointNodeFigure extends AbstractFigure implements Disposable {

    private ConveyorPointNode node;
    /**
     * Shared by every instance and returned unchanged by getRelevantProperties.
     */
    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{"x", "y", "Rotation"});
    private FigureColor fillColor = new FigureColor();
    /**
     * Outer circle, created in update and null before its first call; swtPathInner is the inner
     * one.
     */
    protected Path swtPath;
    protected Path swtPathInner;

    public ConveyorPointNodeFigure(ConveyorPointNode node) {
        super(node);
        this.node = node;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics g) {
        DrawUtilities.translateGraphics(g, node, 1);
        g.setAntialias(SWT.ON);
        if (fillColor.isVisible()) {
            g.setBackgroundColor(ColorConstants.black);
            // The black outer disc is filled first so the coloured inner disc covers all but its
            // rim.
            g.fillPath(swtPath);
            fillColor.setBackground(g);
            g.fillPath(swtPathInner);
        }
    }

    @Override
    public void update() {
        // Radius used when the node has no connection.
        float r = 5;
        // Only the first connection counts, and it is cast to Conveyor below.
        Optional<?> conveyor = node.getConnections().stream().findFirst();
        if (conveyor.isPresent()) {
            // Half the conveyor width, so a 20 px conveyor gives r = 10.
            r = (float) (MaterialUtilities.getWidthInPixels((Conveyor) conveyor.get()) / 2.0);
            fillColor.createColor(this, ((Conveyor)conveyor.get()).getLineColor(), ((Conveyor)conveyor.get()).getLineMaterial());
        } else {
            fillColor.createColor(this,  ModelDefaultValues.DEFAULT_CONVEYOR_COLOR, null);
        }

        // The previous path is released before a new one replaces it.
        Utilities.dispose(swtPath);
        swtPath = new Path(null);
        double scale = 1;
        swtPath.addArc((float)(-r * scale), (float)(-r * scale), (float)(2.0f * r * scale), (float)(2.0f * r * scale), (float) 0, (float) 360);
        // With r = 10 the inner radius is 9, leaving a one-pixel black ring.
        float r_inner = r - 1.0f;
        Utilities.dispose(swtPathInner);
        swtPathInner = new Path(null);
        swtPathInner.addArc((float)(-r_inner * scale), (float)(-r_inner * scale), (float)(2.0f * r_inner * scale), (float)(2.0f * r_inner * scale), (float) 0, (float) 360);

        double w = 2.0f * r;
        double h = 2.0f * r;

        // Node at (100, 50) with r = 10 gives x = 90, y = 40 and a 20 by 20 size; expand then
        // makes it 88, 38, 24 by 24.
        bounds.x = (int)Math.round(node.getX() * scale - w / 2.0);
        bounds.y = (int)Math.round(node.getY() * scale - h / 2.0);
        bounds.width = (int)Math.floor(w);
        bounds.height = (int)Math.floor(h);

        bounds.expand(2, 2);
    }

    @Override
    public void dispose() {
        Utilities.dispose(swtPath);
        Utilities.dispose(swtPathInner);
    }
}
