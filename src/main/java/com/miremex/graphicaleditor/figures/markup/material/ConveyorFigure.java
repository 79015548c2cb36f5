/*
 * Draws a conveyor as a path along its segments, styled by the conveyor type read from its library
 * parameters, with direction arrows and any network ports at its ends. update rebuilds the path
 * and bounds from the conveyor's segments and recreates the line colour. paintFigure and
 * containsPoint then rely on that path, that colour and the conveyor width in pixels. The path is
 * local to the conveyor, so drawing translates by its x and y and the bounds are shifted the same
 * way.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.engine.markup.ConveyorType;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.ui.PathPositions;
import com.miremex.ui.ShiftedSegment;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class ConveyorFigure extends AbstractShapeFigure {
    
    private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "pointlist changed", "Connection Source", "Connection Target", "Line Width", "Line Color", "Line Style", "Width");
    
    private Conveyor conveyor;
    /**
     * Line colour or material; when it is not visible, the conveyor is neither drawn nor hit.
     */
    private FigureColor color = new FigureColor();
    /**
     * Path built by update in local coordinates, disposed before each rebuild and in dispose.
     */
    private Path path;
    
    public ConveyorFigure(Conveyor model) {
        super(model);
        this.conveyor = model;
    }
    
    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }
    
    /**
     * Draws the path solid at a reduced relative alpha as a background and restores the previous
     * alpha. It then draws the path again at the conveyor width, with dashes of length a separated
     * by gaps of length b.
     */
    private void drawDashed(Graphics g, float a, float b) {
        // draw boundaries
        int alpha = g.getAlpha();
        g.setAlpha(getRelativeAlpha(170));
        g.drawPath(path);
        g.setAlpha(alpha);

        // draw contents
        g.setLineStyle(SWT.LINE_CUSTOM);
        g.setLineDash(new float[]{a, b});
        g.setLineWidthFloat((float) getLineWidthPixels());
        g.drawPath(path);
    }
    
    @Override
    protected void paintFigure(Graphics g) {
        if (!color.isVisible()) {
            return;
        }

        // The state is pushed so the translation, dash and width settings below are undone before
        // the ports are drawn.
        g.pushState();

        g.setAntialias(SWT.ON);
        g.translate((float) conveyor.getX(), (float) conveyor.getY());
        g.setLineJoin(SWT.JOIN_ROUND);
        g.setLineStyle(SWT.LINE_SOLID);

        double lineWidth = getLineWidthPixels();
        g.setLineWidthFloat((float) lineWidth);
        color.setForeground(g);

        // The dash unit is a tenth of the line width, with a floor so a zero width never gives a
        // zero dash. At 20 pixels the unit is 2: rollers get 2.4 on and 2.4 off, cells get 16 on
        // and 2 off.
        float base = (float) (lineWidth / 10);
        base = Math.max(base, 0.001f);
    
        ConveyorType type;
        // The type comes from the library parameter named type, whose code must match a
        // ConveyorType name. A missing parameter, an unknown code or any other exception falls
        // back to rollers.
        try {
            Optional<ConveyorType> typeOpt = conveyor.getLibraryController().getParamNameValues().stream().filter(v -> "type".equals(v.getName()))
                    .findAny().map(ParamNameValue::getValue).map(ICodeValue::getCode).map(ConveyorType::valueOf);
            type = typeOpt.orElse(ConveyorType.CONVEYOR_TYPE_ROLLER);
        } catch (Exception ex) {
            type = ConveyorType.CONVEYOR_TYPE_ROLLER;
        }
        switch (type) {
            case CONVEYOR_TYPE_ROLLER:
                drawDashed(g, 1.2f * base, 1.2f * base);
                break;
            case CONVEYOR_TYPE_BELT:
                g.drawPath(path);
                break;
            case CONVEYOR_TYPE_CELL:
                drawDashed(g, 8 * base, base);
                break;
            default:
                g.drawPath(path);
        }

        // Arrows are drawn inside the pushed state, so they share the conveyor's translation.
        drawArrows(g, lineWidth);

        g.popState();

        // Ports are drawn only at full opacity and after the state is restored, so the conveyor's
        // translation does not apply to them.
        if (getAlpha() == 255) {
            drawPort(g, conveyor.getSource());
            drawPort(g, conveyor.getTarget());
        }
    }

    /**
     * Only ends connected to a network port are painted; other connectables are skipped.
     */
    private void drawPort(Graphics g, IConnectable source) {
        if (source instanceof NetworkPort) {
            DrawUtilities.paintFigure(g, (AbstractModelElement) source);
        }
    }

    private void drawArrows(Graphics g, double lineWidth) {
        g.setLineJoin(SWT.JOIN_MITER);
        g.setLineStyle(SWT.LINE_SOLID);
        // On lines wider than 5 pixels the arrows are drawn white with width 2. Thinner lines keep
        // the current colour and width.
        if (lineWidth > 5) {
            g.setLineWidth(2);
            g.setForegroundColor(ColorConstants.white);
        }

        for (ShiftedSegment segment : (List<ShiftedSegment>) (List) conveyor.getSegments()) {
            DrawUtilities.drawPathSegmentArrow(g, segment, 1);
        }
    }

    private double getLineWidthPixels() {
        return MaterialUtilities.getWidthInPixels(conveyor);
    }

    @Override
    public boolean containsPoint(double x, double y, int tolerance) {
        if (!color.isVisible()) {
            return false;
        }
        
        // The hit radius is the tolerance plus half the line width: tolerance 3 on a 10 pixel
        // conveyor accepts points within 8 of the path.
        double radius = tolerance + getLineWidthPixels() / 2;
        
        return PathPositions.isNearPath(conveyor, x, y, radius);
    }
    
    @Override
    public void update() {
        color.createColor(this, conveyor.getLineColor(), conveyor.getLineMaterial());
    
        // The old path is freed before a new one replaces it.
        Utilities.dispose(path);
        path = new Path(null);
        List<ShiftedSegment> segments = conveyor.getSegments();

        DrawUtilities.addSegmentsToPath(path, segments, 1);
        Utilities.findBoundsOfPath(bounds, path);

        // The margin is at least 4 pixels, or half the width if that is larger, so the stroke,
        // which extends half the width either side of the path, stays inside the bounds. The local
        // bounds are then shifted by the conveyor position.
        double margin = Math.max(4, getLineWidthPixels() / 2);
        bounds.expand(margin, margin);

        bounds.translate(conveyor.getX(), conveyor.getY());
    }
    
    @Override
    public void dispose() {
        super.dispose();
        Utilities.dispose(path);
    }
    
}
