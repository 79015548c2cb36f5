/*
 * Draws a KeyValueTable element as a grid table with two colored columns and a small cylinder
 * overlaid on its lower left, relative to the model point. paintFigure first paints the grid, the
 * two column fills and the dark-gray border. It then shifts and scales the origin and draws the
 * cylinder with a pattern fill, a white highlight stripe, a solid top cap and an outline. update
 * sets bounds from x-12, y-10, 21 wide and 22 high.
 */
package com.miremex.graphicaleditor.figures.connectivity;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.connectivity.KeyValueTable;
import com.miremex.util.ColorTools;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class KeyValueTableFigure extends AbstractFigure {
    final private static Set<String> relevantProperties = Utilities.createHashSet("x", "y");

    private KeyValueTable model;

    public KeyValueTableFigure(KeyValueTable model) {
        super(model);
        this.model = model;
    }

    @Override
    public void paintFigure(final Graphics g) {
        g.setLineStyle(Graphics.LINE_SOLID);
        g.setAntialias(SWT.ON);

        g.translate((float)model.getX(), (float)model.getY());
        g.setLineWidth(1);

        g.setBackgroundPattern(FigurePatterns.KEY_VALUE.getPattern(getAlpha()));
        g.setForegroundColor(ColorTools.createColor(new RGB(192, 192, 192)));

        g.fillRectangle(-7, -8, 15, 15);

        g.drawLine(-8, -5, 8, -5);
        g.drawLine(-8, -2, 8, -2);
        g.drawLine(-8, 1, 8, 1);
        g.drawLine(-8, 4, 8, 4);

        g.drawLine(-4, -8, -4, 7);
        g.drawLine(0, -8, 0, 7);
        g.drawLine(5, -8, 5, 7);

        // Gray lines at x -4, 0 and 5 divide the columns. The strips from -8 to -4 and from 0 to 5
        // are then painted over them in KEY_VALUE_COLOR_1 and KEY_VALUE_COLOR_2.
        g.setBackgroundColor(FigureColors.KEY_VALUE_COLOR_1.getColor(isIgnored()));

        g.fillRectangle(-8, -8, 4, 15);

        g.setBackgroundColor(FigureColors.KEY_VALUE_COLOR_2.getColor(isIgnored()));

        g.fillRectangle(0, -8, 5, 15);

        g.setForegroundColor(ColorConstants.darkGray);
        g.drawRectangle(-8, -8, 16, 15);

        g.setLineStyle(Graphics.LINE_SOLID);
        // The cylinder is drawn at one third size around (-6,4) in table coordinates, so its
        // 28-unit width becomes about 9 pixels and the 3-unit white line about 1 pixel.
        g.translate(-6f, 4f);
        g.scale(0.33f);
        org.eclipse.swt.graphics.Path path = new org.eclipse.swt.graphics.Path(Display.getDefault());
        // The path is not closed. It holds two subpaths, the top arc and then the right side,
        // bottom arc and left side, which together trace the cylinder outline; each negative sweep
        // runs clockwise from its start angle.
        path.moveTo(-14f, -14f);
        path.addArc(-14f, -14 - 5f, 28f, 11f, 180f, -180f);
        path.moveTo(14f, -14f);
        path.lineTo(14f, 12f);
        path.addArc(-14f, 6, 28f, 11f, 0f, -180f);
        path.lineTo(-14f, -14f);

        Color oval = FigureColors.KEY_VALUE_COLOR_3.getColor(isIgnored());
        g.setAntialias(SWT.ON);
        g.setBackgroundPattern(FigurePatterns.KEY_VALUE2.getPattern(getAlpha()));
        g.fillPath(path);

        g.setLineWidth(3);
        g.setForegroundColor(ColorConstants.white);
        g.drawLine(-8, -10, -8, 16);
        g.setBackgroundColor(oval);
        g.fillOval(-14, -20, 28, 12);
        g.setForegroundColor(FigureColors.KEY_VALUE_COLOR_4.getColor(isIgnored()));
        g.drawPath(path);

        path.dispose();
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void update() {
        bounds.setPreciseBounds(model.getX() - 12.0, model.getY() - 10.0, 21, 22);
    }
}
