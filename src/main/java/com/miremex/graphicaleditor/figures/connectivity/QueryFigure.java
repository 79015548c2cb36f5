/*
 * Draws a Query element as two overlapping gears, each filled, outlined and given a white hub. A
 * larger eight-tooth gear sits offset to the lower right and a smaller six-tooth gear to the upper
 * left. update sets a fixed 21 by 21 bounds box around the model point.
 */
package com.miremex.graphicaleditor.figures.connectivity;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class QueryFigure extends AbstractFigure {
    final private static Set<String> relevantProperties = Utilities.createHashSet("x", "y");

    private Query model;

    public QueryFigure(Query model) {
        super(model);
        this.model = model;
    }

    @Override
    public void paintFigure(final Graphics g) {
        g.setLineStyle(Graphics.LINE_SOLID);
        g.setAntialias(SWT.ON);

        g.translate((float)model.getX(), (float)model.getY());
        g.setLineWidth(1);

        // Sd is the angular step in degrees, so each tooth period is 2*Sd = 45 degrees and 8
        // periods complete the circle. R1 and R2 are the root and tip radii.
        final float Sd = 22.5f;
        final float R1 = 4;
        final float R2 = 6;

        g.translate(+2, +3);

        Path outer = new Path(Display.getDefault());
        // Path.addArc links each arc to the previous point with a straight segment, forming the
        // tooth flanks. For i = 0 the tip arc runs from 5 to 17.5 degrees on radius 6 and the root
        // arc from 22.5 to 45 degrees on radius 4.
        for (int i = 0; i < 8; i++) {
            outer.addArc(-R2, -R2, R2 * 2, R2 * 2, 2 * i * Sd + 5f, 12.5f);
            outer.addArc(-R1, -R1, R1 * 2, R1 * 2, (2 * i + 1) * Sd, Sd);
        }

        outer.close();

        Color color = FigureColors.QUERY_COLOR_3.getColor(isIgnored());
        g.setBackgroundColor(color);
        g.fillPath(outer);

        color = FigureColors.QUERY_COLOR_4.getColor(isIgnored());
        g.setForegroundColor(color);
        g.drawPath(outer);

        g.setBackgroundColor(ColorConstants.white);

        final int GEM2 = 4;
        g.fillOval(-GEM2 / 2, -GEM2 / 2, GEM2, GEM2);
        g.drawOval(-GEM2 / 2, -GEM2 / 2, GEM2, GEM2);

        outer.dispose();
        // Translates accumulate, so the second gear is centred at x-5, y-4 from the model point.
        g.translate(-7, -7);
        // Small gear: a period of 2*SD = 60 degrees gives 6 teeth, with tip arcs of SA = 20
        // degrees on radius 4 and root arcs on radius 3. For i = 0 these span 15 to 35 and 40 to
        // 70 degrees.
        final float SD = 30f;
        final float SA = SD / 3 * 2;
        outer = new Path(Display.getDefault());

        for (int i = 0; i < 6; i++) {
            outer.addArc(-R1, -R1, R1 * 2, R1 * 2, 2 * i * SD + SD / 2, SA);
            outer.addArc(-R1 + 1, -R1 + 1, (R1 - 1) * 2, (R1 - 1) * 2, (2 * i + 1) * SD + SD / 3, SD);
        }

        outer.close();

        color = FigureColors.QUERY_COLOR1.getColor(isIgnored());
        g.setBackgroundColor(color);
        g.fillPath(outer);

        color = FigureColors.QUERY_COLOR2.getColor(isIgnored());
        g.setForegroundColor(color);
        g.drawPath(outer);

        final int GEM = 2;
        g.setBackgroundColor(ColorConstants.white);
        g.fillOval(-GEM / 2, -GEM / 2, GEM, GEM);
        g.drawOval(-GEM / 2, -GEM / 2, GEM, GEM);

        outer.dispose();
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
