/*
 * Draws an Update element as a small table with one row filled in the UPADTE color and a black
 * double-headed diagonal arrow at its left, relative to the model point. The table part matches
 * the insert icon; only the row color and the overlaid path differ. update sets a 21 by 21 bounds
 * box from x-12, y-10.
 */
package com.miremex.graphicaleditor.figures.connectivity;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.connectivity.Update;
import com.miremex.util.ColorTools;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class UpdateFigure extends AbstractFigure {
    final private static Set<String> relevantProperties = Utilities.createHashSet("x", "y");

    private Update model;

    public UpdateFigure(Update model) {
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

        g.fillRectangle(-7, -8, 15, 15);

        g.drawLine(-8, -5, 8, -5);
        g.drawLine(-8, -2, 8, -2);
        g.drawLine(-8, 1, 8, 1);
        g.drawLine(-8, 4, 8, 4);

        g.drawLine(-3, -8, -3, 7);
        g.drawLine(3, -8, 3, 7);

        // This color fills the row starting at the grid line y -5, three pixels high, across the
        // full table width.
        g.setBackgroundColor(FigureColors.UPADTE.getColor(isIgnored()));

        g.fillRectangle(-8, -5, 16, 3);

        g.setForegroundColor(ColorConstants.darkGray);
        g.drawRectangle(-8, -8, 16, 15);

        // Relative to the first translate, the arrow path, defined from x -10 to 0 and y 0 to 10,
        // lands at x -12.5 to -2.5 and y 0.5 to 10.5, overlapping the table's left edge.
        g.translate(-2.5f, 0.5f);
        Path path = new Path(Display.getDefault());
        // The vertices trace a diagonal arrow from top-left to bottom-right with a head at each
        // end. (-10,0), (-4,0) and (-6,2) form the upper head, and (0,4), (0,10) and (-6,10) the
        // lower one.
        path.moveTo(-10f, 0f);
        path.lineTo(-4f, 0f);
        path.lineTo(-6f, +2f);
        path.lineTo(-2f, +6f);
        path.lineTo(0f, +4f);
        path.lineTo(0f, +10f);
        path.lineTo(-6f, +10f);
        path.lineTo(-4f, +8f);
        path.lineTo(-8f, +4f);
        path.lineTo(-10f, +6f);
        path.close();

        g.setBackgroundColor(ColorConstants.black);
        g.fillPath(path);

        path.dispose();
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
