/*
 * Draws a TextFile element as a page with a folded top-right corner and four light-gray text
 * lines, centred on the model point, and sizes a 21 by 21 bounds box from x-12, y-10. It uses the
 * same page outline and fold lines as the Excel file icon but draws no grid or cross.
 */
package com.miremex.graphicaleditor.figures.connectivity;

import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.util.ColorTools;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

public class TextFileFigure extends AbstractFigure {
    final private static Set<String> relevantProperties = Utilities.createHashSet("x", "y");

    private TextFile model;

    public TextFileFigure(TextFile model) {
        super(model);
        this.model = model;
    }

    @Override
    public void paintFigure(final Graphics g) {
        g.setLineStyle(Graphics.LINE_SOLID);
        g.setAntialias(SWT.ON);

        g.translate((float)model.getX(), (float)model.getY());
        g.setLineWidth(1);

        g.setBackgroundPattern(FigurePatterns.CONNECTIVITY.getPattern(getAlpha()));
        g.setForegroundColor(ColorTools.createColor(new RGB(192, 192, 192)));

        // Vertices as x,y pairs, clockwise from top-left; the corner between (2,-8) and (6,-4) is
        // cut off for the fold.
        int[] points = new int[]{-6, -8, 2, -8, 6, -4, 6, 8, -6, 8};

        g.fillPolygon(points);

        g.setForegroundColor(ColorConstants.darkGray);
        g.drawPolygon(points);

        g.drawLine(2, -8, 2, -4);
        g.drawLine(2, -4, 6, -4);

        g.setForegroundColor(ColorConstants.lightGray);

        // The text lines run from x -4 to 4 at y -2, 0, 2 and 4, inside the page, which spans x -6
        // to 6 and y -8 to 8.
        g.drawLine(-4, -2, 4, -2);
        g.drawLine(-4, 0, 4, 0);
        g.drawLine(-4, 2, 4, 2);
        g.drawLine(-4, 4, 4, 4);
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void update() {
        bounds.setPreciseBounds(model.getX() - 12.0, model.getY() - 10.0, 21, 21);
    }
}
