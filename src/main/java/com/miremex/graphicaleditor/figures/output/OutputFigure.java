/*
 * Draws an output element as a circular arc with an arrow coming out of its gap to the right,
 * centred on the element's position. The colour depends on whether the element is ignored.
 */
package com.miremex.graphicaleditor.figures.output;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class OutputFigure extends AbstractSimpleFigure<AbstractGraphicalElement> {

    public OutputFigure(Output output) {
        super(output);
    }

    @Override
    public void update() {
        // With size 18 the box spans x-18 to x+18, giving a width of 2*18+1 = 37 (and the same
        // height).
        int size = 18;
        this.bounds.setPreciseBounds(getElement().getX() - size, getElement().getY() - size, 2 * size + 1, 2 * size + 1);
    }

    @Override
    public void paintFigure(Graphics graphics) {
        graphics.translate((float) getElement().getX(), (float) getElement().getY());
        graphics.setLineWidth(1);
        graphics.setLineStyle(SWT.LINE_SOLID);
        graphics.setAntialias(SWT.ON);

        graphics.setForegroundColor(FigureColors.OUTPUT.getColor(isIgnored()));

        graphics.setLineWidth(2);
        // The arc runs 300 degrees from 30, leaving a gap from -30 to 30 around the +x direction,
        // where the shaft and arrowhead are filled.
        graphics.drawArc(-7, -7, 14, 14, 30, 300);

        graphics.setBackgroundColor(FigureColors.OUTPUT.getColor(isIgnored()));
        graphics.fillRectangle(1, -1, 8, 2);
        graphics.fillPolygon(new int[] { 8, -3, 12, 0, 8, 3 });
    }
}
