/*
 * Draws a Database element as a cylinder centred on the model's x and y position. paintFigure
 * builds the cylinder body as an SWT Path at twice the drawn size and halves it with a scale. It
 * then fills the body, adds a white highlight stripe and a solid top cap, and outlines the body
 * with the same path. update sets the bounds box from the same x and y, so the two must stay in
 * step if the shape moves or grows.
 */
package com.miremex.graphicaleditor.figures.connectivity;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;

import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class DatabaseFigure extends AbstractFigure {
    final private static Set<String> relevantProperties = Utilities.createHashSet("x", "y");

    private Database model;

    public DatabaseFigure(Database model) {
        super(model);
        this.model = model;
    }

    @Override
    public void paintFigure(final Graphics g) {
        g.setLineStyle(Graphics.LINE_SOLID);

        g.translate((float) model.getX(), (float) model.getY() + 0.1f);
        g.scale(0.5);
        org.eclipse.swt.graphics.Path p = new org.eclipse.swt.graphics.Path(Display.getDefault());
        p.moveTo(14f, -14f);
        // Each addArc joins the current point to the arc with a straight line. The top
        // half-ellipse is centred at y -13.5 and the bottom one at y 11.5, so closing the path
        // yields the two side walls.
        p.addArc(-14f, -14 - 5f, 28f, 11f, 0f, 180f);
        p.lineTo(-14f, 12f);
        p.addArc(-14f, 6, 28f, 11f, 180f, 180f);
        p.close();

        g.setAntialias(SWT.ON);
        Color oval = FigureColors.DATABASE_COLOR1.getColor(isIgnored());
        Color outline = FigureColors.DATABASE_COLOR3.getColor(isIgnored());

        // On the carbon windowing system the body is filled with the solid oval color instead of
        // the DATABASE pattern.
        if ("carbon".equals(Platform.getWS())) {
            g.setBackgroundColor(oval);
        } else {
            g.setBackgroundPattern(FigurePatterns.DATABASE.getPattern(getAlpha()));
        }

        g.fillPath(p);

        g.setLineWidth(3);
        g.setForegroundColor(ColorConstants.white);
        g.drawLine(-8, -10, -8, 16);

        g.setBackgroundColor(oval);
        g.fillOval(-14, -20, 28, 12);


        g.setForegroundColor(outline);
        g.setLineWidth(2);
        g.drawPath(p);
        p.dispose();
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void update() {
        // After the 0.5 scale the drawing spans roughly x-7 to x+7 and y-9.4 to y+8.6, which fits
        // the 17 by 21 box that starts at x-8, y-10.
        bounds.setPreciseBounds(model.getX() - 8.0, model.getY() - 10.0, 17, 21);
    }
}
