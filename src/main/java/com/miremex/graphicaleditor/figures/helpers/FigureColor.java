/*
 * Keeps either an SWT color with an alpha or a material for one owning figure, and applies it to a
 * draw2d Graphics as foreground or background. Call createColor first, since it records the owner
 * and material and replaces any earlier color; dispose frees the SWT color. When a material is
 * set, setForeground and setBackground use its pattern and ignore the color.
 */
package com.miremex.graphicaleditor.figures.helpers;

import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphics3d.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;

/**
 * Class that holds information about color (SWT or material)
 */
public class FigureColor
{
    protected Color color;

    protected int alpha;

    private MaterialEnum material;

    private AbstractFigure figure;

    public int getAlpha()
    {
        return alpha;
    }

    public Color getColor()
    {
        return color;
    }

    public void createColor(AbstractFigure owner, Integer value, MaterialEnum material)
    {
        figure = owner;
        this.material = material;
        // The previous SWT color is freed before being replaced, so repeated calls do not leak
        // native resources.
        dispose();
        if(value != null) {
            int argb = value;
            if(hasIgnoredFigure()) {
                // An ignored owner is drawn in grayscale.
                argb = Utilities.rgb2grayscale(value);
            }
            color = com.miremex.graphicaleditor.Utilities.createSWTColor(argb);
            alpha = com.miremex.graphicaleditor.Utilities.getAlphaOfColor(argb);
            // applying alpha
            alpha = (int) (alpha * getFigureAlpha() * 1. / 255);
        } else {
            color = null;
        }
    }

    private boolean hasIgnoredFigure()
    {
        if (figure != null && figure.isIgnored()) {
            return true;
        }
        return false;
    }

    public void dispose()
    {
        if (color != null && !color.isDisposed()) {
            color.dispose();
        }
    }


    public void setForeground(Graphics graphics)
    {
        if (material != null) {
            graphics.setForegroundPattern(com.miremex.graphicaleditor.Utilities.getPatternForMaterial(material, getFigureAlpha()));
        } else if (color != null) {
            graphics.setForegroundColor(color);
            graphics.setAlpha(alpha);
        }
    }

    private int getFigureAlpha()
    {
        // Without an owner the figure counts as fully opaque, so the color's alpha is kept
        // unchanged.
        return figure == null ? 255 : figure.getAlpha();
    }


    public void setBackground(Graphics graphics)
    {
        if (material != null) {
            graphics.setBackgroundPattern(com.miremex.graphicaleditor.Utilities.getPatternForMaterial(material, getFigureAlpha()));
        } else if (color != null) {
            graphics.setBackgroundColor(color);
            graphics.setAlpha(alpha);
        }
    }

    /**
     * @return {@code true} if color can be rendered
     */
    public boolean isVisible()
    {
        if (material != null || color != null) {
            return true;
        }
        return false;
    }
}
