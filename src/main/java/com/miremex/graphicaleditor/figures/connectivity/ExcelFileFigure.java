/*
 * Draws an ExcelFile element as a page with a folded top-right corner, a light-gray cell grid and
 * two slanted filled bars crossing the page's left edge, all relative to the model point. update
 * places a 21 by 21 bounds box starting 12 left of and 10 above that point.
 */
package com.miremex.graphicaleditor.figures.connectivity;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class ExcelFileFigure extends AbstractFigure {
    final private static Set<String> relevantProperties = Utilities.createHashSet("x", "y");

    private ExcelFile model;

    public ExcelFileFigure(ExcelFile model) {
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
        g.setForegroundColor(FigureColors.EXCEL_FILE_FOREGROUND.getColor(isIgnored()));

        // Page outline as x,y pairs: top-left (-6,-8), fold start (2,-8), fold end (6,-4), then
        // bottom-right and bottom-left. fillPolygon uses the background pattern and drawPolygon
        // the dark-gray foreground.
        int[] points = new int[]{-6, -8, 2, -8, 6, -4, 6, 8, -6, 8};

        g.fillPolygon(points);

        g.setForegroundColor(ColorConstants.darkGray);
        g.drawPolygon(points);

        // These two lines draw the crease of the folded corner, down from (2,-8) to (2,-4) and
        // across to (6,-4).
        g.drawLine(2, -8, 2, -4);
        g.drawLine(2, -4, 6, -4);

        g.setForegroundColor(ColorConstants.lightGray);

        g.drawLine(-4, 2, 4, 2);
        g.drawLine(-4, 5, 4, 5);
        g.drawLine(1, -1, 1, 5);

        g.drawRectangle(-4, -1, 8, 6);

        g.setBackgroundColor(FigureColors.EXCEL_FILE.getColor(isIgnored()));

        // Each bar is a parallelogram, and together they form a cross spanning x -8 to 2 and y -6
        // to 1. They are filled with the EXCEL_FILE color chosen by isIgnored.
        points = new int[]{-8, -6, -5, -6, 2, 1, -1, 1};
        g.fillPolygon(points);

        points = new int[]{-2, -6, 1, -6, -5, 0, -8, 0};
        g.fillPolygon(points);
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
