/*
 * Base class for shape figures that paint with a figure-wide alpha, inside the transforms of
 * enclosing groups, using SWT colours they own. paint() sets the alpha, applies every enclosing
 * Group's translation and rotation, then calls paintFigure(). Subclasses build colours through
 * createLineColor/createFillColor, which dispose the previous colour, turn it grayscale for
 * ignored elements and store a combined alpha. dispose() releases both colours.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;

public abstract class AbstractShapeFigure extends AbstractFigure implements Disposable {
    protected Color lineColor;
    protected Color fillColor;
    protected int lineColorAlpha;
    protected int fillColorAlpha;

    protected AbstractShapeFigure(AbstractGraphicalElement element) {
        super(element);
    }

    @Override
    public void paint(Graphics graphics) {
        graphics.setAlpha(getAlpha());
        if (element instanceof IGroupable) {
            IGroupable groupable = (IGroupable) element;
            if (groupable != null && groupable.getGroup() != null) {
                translateGroup(graphics, groupable.getGroup());
            }
        }
        paintFigure(graphics);
    }

    /**
     * Recursing before transforming applies the outermost group first, so each inner group's x/y
     * and rotation are taken in its parent's frame.
     */
    protected void translateGroup(Graphics graphics, Group group) {
        if (group.getGroup() != null) {
            translateGroup(graphics, group.getGroup());
        }
        graphics.translate((float) group.getX(), (float) group.getY());
        if (group.getRotation() != 0.0f) {
            graphics.rotate(group.getRotation());
        }
    }

    @Override
    public void dispose() {
        if (lineColor != null && !lineColor.isDisposed()) {
            lineColor.dispose();
        }
        if (fillColor != null && !fillColor.isDisposed()) {
            fillColor.dispose();
        }
    }

    protected void createLineColor(Integer rgb) {
        Utilities.dispose(lineColor);
        // A null rgb leaves no line colour, while lineColorAlpha keeps its previous value.
        if (rgb != null) {
            int rgbValue = rgb;
            if (isIgnored()) {
                rgbValue = com.miremex.graphics3d.Utilities.rgb2grayscale(rgb);
            }
            lineColor = Utilities.createSWTColor(rgbValue);
            lineColorAlpha = Utilities.getAlphaOfColor(rgbValue);
            // The line alpha is the colour's alpha scaled by the figure alpha: 128 and 128 give
            // 128*128/255, truncated to 64.
            lineColorAlpha = (int)(1.0 * lineColorAlpha * getAlpha() / 255.0);
        } else {
            lineColor = null;
        }
    }

    /**
     * Releases the old colour and returns a new one of the ARGB value (alpha not kept).
     */
    protected Color createColor(int rgb, Color old) {
        Utilities.dispose(old);
        return Utilities.createSWTColor(rgb);
    }

    protected void createFillColor(Integer rgb) {
        Utilities.dispose(fillColor);
        if (rgb != null) {
            int rgbValue = rgb;
            if (isIgnored()) {
                rgbValue = com.miremex.graphics3d.Utilities.rgb2grayscale(rgb);
            }
            fillColor = Utilities.createSWTColor(rgbValue);

            fillColorAlpha = Utilities.getAlphaOfColor(rgbValue);
            // Unlike the line alpha, the fill alpha is capped at the figure alpha rather than
            // scaled: 128 and 128 give 128.
            fillColorAlpha = Math.min(fillColorAlpha, getAlpha());
        } else {
            fillColor = null;
        }
    }
}
