/*
 * Draws a conveyor split as one path that is filled and then outlined. update takes colours from
 * the spur, anchors the figure's location at the parent graphical element or else at the spur
 * itself, and lets EditableConveyorSplit add the shape to a fresh path in coordinates relative to
 * that location. The bounds come from the path and are shifted by the same location. paintFigure
 * applies that translation before drawing, so it relies on the path and location set by the latest
 * update.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyorSplit;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

@SuppressWarnings("serial")
public class ConveyorSplitFigure extends AbstractFigure {

    private ConveyorSpur spur;
    /**
     * Shared by every instance and returned unchanged by getRelevantProperties.
     */
    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{"x", "y", "Offset", "Line Color", "Fill Color"});

    private FigureColor lineColor = new FigureColor();
    private FigureColor fillColor = new FigureColor();
    private Path path;

    public ConveyorSplitFigure(ConveyorSpur spur) {
        super(spur);
        this.spur = spur;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    protected void paintFigure(Graphics g) {
        g.setAntialias(1);
        g.translate(this.location);
        g.setLineWidthFloat(1.0f);
        g.setLineJoin(SWT.JOIN_ROUND);
        if (fillColor.isVisible()) {
            fillColor.setBackground(g);
            // Fill comes before the outline so the stroke stays visible on top.
            g.fillPath(path);
        }
        if (lineColor.isVisible()) {
            lineColor.setForeground(g);
            g.drawPath(path);
        }
    }

    @Override
    public void update() {
        // The old path is released before a new one replaces it.
        Utilities.dispose(path);
        path = new Path(null);
        lineColor.createColor(this, spur.getLineColor(), spur.getLineMaterial());
        fillColor.createColor(this, spur.getFillColor(), spur.getFillMaterial());
        double scale = 1;
        // The spur is placed relative to its parent's position when the parent is a graphical
        // element.
        if (spur.getParent() instanceof AbstractGraphicalElement) {
            AbstractGraphicalElement parentConveyor = (AbstractGraphicalElement)spur.getParent();
            location.setPreciseLocation(parentConveyor.getX(), parentConveyor.getY());
        } else {
            location.setPreciseLocation(spur.getX(), spur.getY());
        }

        // A new helper is built on each update from the spur's current state.
        EditableConveyorSplit splitHelper = new EditableConveyorSplit(spur);
        splitHelper.addToPath(path, scale);

        // Path coordinates are relative to location, so the bounds are shifted by it to become
        // absolute.
        Utilities.findBoundsOfPath(bounds, path);
        bounds.translate(location);
    }
}
