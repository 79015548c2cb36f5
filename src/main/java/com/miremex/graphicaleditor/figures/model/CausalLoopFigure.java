/*
 * Draws a causal-loop marker: the loop's type label centred on its x/y, a 270-degree arc with an
 * arrowhead around it, and any extra text as centred lines below. update derives the arc radius
 * from the label size, sizes the bounds and recreates the colour. paintFigure draws nothing while
 * the radius is 0, which covers both a null type and a figure whose update has not run yet.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.variables.CausalLoop;
import com.miremex.util.ColorTools;

import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.services.IDisposable;

public class CausalLoopFigure extends AbstractFigure implements IDisposable {

	private CausalLoop loop;
	private String type;
	private int arcRadius = 0;
	private Color loopColor;
	
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
			"x",
			"y",
			"Clockwise",
			"Type",
			"Color",
			"Text"});

	public CausalLoopFigure(CausalLoop loop) {
		this.loop = loop;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		if (arcRadius <= 0) return;
		
		graphics.translate((float) loop.getX(), (float) loop.getY());
		graphics.setAntialias(SWT.ON);

		graphics.setForegroundColor(loopColor);
		Font f = Display.getDefault().getSystemFont();
		graphics.setFont(f);
		Dimension extent = FigureUtilities.getTextExtents(type, f);
		graphics.drawText(type, -extent.width / 2, -extent.height / 2);
		
		int[] pointList = {
				-3, 2,
				0, -6,
				3, 2
		};
		graphics.setLineWidth(1);
		graphics.setLineStyle(Graphics.LINE_SOLID);
		// Angles run counter-clockwise from 3 o'clock. Clockwise loops span 180 to 450, leaving
		// the gap between 12 and 9 o'clock; the others span 90 to 360, leaving it between 12 and 3
		// o'clock.
		graphics.drawArc(-arcRadius, -arcRadius, 2 * arcRadius, 2 * arcRadius, loop.isClockwise() ? 180 : 90, 270);
		// The upward-pointing arrow goes at the arc end beside the gap: 9 o'clock for clockwise
		// loops, 3 o'clock otherwise.
		graphics.translate(loop.isClockwise() ? -arcRadius : arcRadius, 0);
		graphics.setBackgroundColor(loopColor);
		graphics.fillPolygon(pointList);
		// This undoes the sideways shift and moves down by the radius, so the text starts at the
		// bottom of the circle.
		graphics.translate(loop.isClockwise() ? arcRadius : -arcRadius, arcRadius);

		if (loop.getText() != null && !loop.getText().isEmpty()) {

			FontMetrics fontMetrics = graphics.getFontMetrics();
			int dy = fontMetrics .getHeight();
			graphics.translate(0, fontMetrics .getLeading());
			StringTokenizer linesTokenizer = new StringTokenizer(loop.getText(),
					"\n");
			while (linesTokenizer.hasMoreTokens()) {
				String token = linesTokenizer.nextToken();
				// Unary minus binds before the shift, so a 31-pixel line starts at -31 >> 1 = -16.
				graphics.drawText(token, -FigureUtilities.getTextWidth(
						token, f) >> 1, 0);
				graphics.translate(0, dy);
			}

		}
		
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		if (loop.getType() == null) {
			arcRadius = 0;
		}
		else {
			type = loop.getType();
			Font f = Display.getDefault().getSystemFont();
			Dimension extent = FigureUtilities.getTextExtents(type, f);
			// The cast happens before the division: a 12 by 15 label has a diagonal of 19.2,
			// giving 19 / 2 + 4 = 13. Using half the diagonal keeps the circle clear of the
			// label's corners.
			arcRadius = (int)Math.hypot(extent.width, extent.height) / 2 + 4; 
		}
		
		bounds.setPreciseBounds(
				loop.getX() - arcRadius - 10, loop.getY() - arcRadius - 10, 
				2 * arcRadius + 20, 2 * arcRadius + 20);
		
        if(loop.getText() != null && !loop.getText().isEmpty())
        {
            Font f = Display.getDefault().getSystemFont();
            // StringTokenizer skips empty lines, here and in paintFigure, so blank lines take no
            // height.
            StringTokenizer linesTokenizer = new StringTokenizer(loop.getText(), "\n");
            int h = 0;
            int maxw = 0;
            h = FigureUtilities.getFontMetrics(f).getAscent();
            int dy = FigureUtilities.getFontMetrics(f).getHeight();
            while (linesTokenizer.hasMoreTokens())
            {
                String token = linesTokenizer.nextToken();
                int ww = FigureUtilities.getTextWidth(token, f);
                if(ww > maxw)
                {
                	maxw = ww;
                }
                h += dy;
            }
            bounds.setPreciseWidth(Math.max(2 * arcRadius + 20, maxw));
            bounds.setPreciseX(loop.getX() - bounds.width / 2);
            bounds.setPreciseHeight(bounds.preciseHeight() + h);
        }
        
		createColor(loop.getColor());
	}

	protected void createColor(Integer integer) {
		if (loopColor != null && !loopColor.isDisposed()) {
			loopColor.dispose();
		}
		if (integer != null) {
			loopColor = Utilities.createSWTColor(integer.intValue());
		} else {
			loopColor = ColorTools.createColor(new RGB(75, 114, 141));
		}
	}

	@Override
	public void dispose() {
		if (loopColor != null && !loopColor.isDisposed()) {
			loopColor.dispose();
		}
	}
}
