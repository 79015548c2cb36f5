/*
 * Draws a frame element as a rectangle outline, first a thin opaque line and then a wider
 * translucent one, with line widths that stay the same on screen at any zoom. update grows the
 * bounds a little past the frame, and containsPoint accepts only points near the edge, not the
 * interior.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Draws the outline of a frame.
 */
public class FrameFigure extends AbstractFigure implements ZoomListener {

    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
        "x", "y", "Width", "Height"
    });

    private double zoom = 1.0;
    private Frame frame;

    static private final Color color = new Color(null, 0, 0x57, 0xA4);

    /**
     * Construct a new FrameFigure for the specified frame.
     * 
     * @param frame The frame to use for this figure
     */
    public FrameFigure(final Frame frame) {
        this.frame = frame;
    }

    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    public void update() {
        // Example: a frame at 10,10 sized 100 by 50 gets bounds at 6,6 sized 108 by 58.
        int delta = 8;
        bounds.setPreciseBounds(
            frame.getX() - delta / 2, frame.getY() - delta / 2,
            frame.getWidth() + delta, frame.getHeight() + delta
        );
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.setAntialias(SWT.ON);
        graphics.translate((float) frame.getX(), (float) frame.getY());
        // Scaling by 1/zoom and multiplying the size by zoom keeps the rectangle at its model
        // size, while the line widths are in screen pixels.
        graphics.scale(1.0 / zoom);
        graphics.setForegroundColor(color);
        PrecisionRectangle r = new PrecisionRectangle(0, 0, frame.getWidth() * zoom, frame.getHeight() * zoom);
        graphics.setAlpha(255);
        graphics.setLineWidth(1);
        graphics.drawRectangle(r);
        graphics.setAlpha(40);
        graphics.setLineWidth(3);
        graphics.drawRectangle(r);
    }

    public void zoomChanged(double level) {
        this.zoom = level;
        update();
    }

    @Override
    public boolean containsPoint(final double x, final double y, final int delta) {
        // A hit lies inside the frame grown by delta but not inside it shrunk by delta. Example:
        // frame 0,0 sized 100 by 100, delta 3: 50,1 hits and 50,50 misses.
        if (x >= frame.getX() - delta && x < frame.getX() + frame.getWidth() + delta
        && y >= frame.getY() - delta && y < frame.getY() + frame.getHeight() + delta
        && (!(x >= frame.getX() + delta) || !(x < frame.getX() + frame.getWidth() - delta)
        || !(y >= frame.getY() + delta) || !(y < frame.getY() + frame.getHeight() - delta))) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isIgnored() {
        return false;
    }
}
