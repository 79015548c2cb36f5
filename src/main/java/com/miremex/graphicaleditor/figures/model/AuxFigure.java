/*
 * Draws a formula variable as a 14-pixel circle centred on its x/y. The outline is dotted when the
 * variable is external, and a double stroke crosses the circle when it is constant but not
 * external. paintShadow reuses the same painting at the shadow position with a shadow fill pattern
 * swapped in. update must run before painting, because it sets the fill pattern, bounds and SWT
 * colour that paintBody reads.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Pattern;

public class AuxFigure extends AbstractSimpleFigure implements IShadowedFigure {

	private AbstractFormulaVariable variable;

	private Pattern fillPattern = null;

	private static final int size = 5;

	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
		"x",
		"y",
		"Array",
		"Constant",
		"External",
		"Flow",
		"Color"
	});

	public AuxFigure(AbstractFormulaVariable variable) {
		super(variable);
		this.variable = variable;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
	
	@Override
	public void paintFigure(Graphics graphics) {
		int r = 7;
		graphics.translate((float) variable.getX() - r, (float) variable.getY() - r);

		paintAppearance(graphics);
	}

	@Override
	public void paintShadow(Graphics graphics, Shadow shadow) {
		int r = 7;
		graphics.translate((float) shadow.getX() - r, (float) shadow.getY() - r);

		// The shadow pattern is used in fillPattern only for this paint; the previous pattern is
		// restored afterwards.
		Pattern previousPattern = fillPattern;
		// The swap only shows when no colour is set, because paintBody uses fillPattern only in
		// that case.
		fillPattern = FigurePatterns.SHADOW.getPattern(getAlpha());
		
		paintAppearance(graphics);
		fillPattern = previousPattern;
	}

	@Override
	public Rectangle getShadowBounds(Shadow shadow) {
		// The shadow keeps the figure's size and is moved by the shadow's offset from the
		// variable.
		Rectangle rect = bounds.getPreciseCopy();
		// shift for geometry
		rect.translate(new PrecisionPoint(shadow.getX() - variable.getX(), shadow.getY() - variable.getY()));
		return rect;
	}

	public void paintAppearance(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.setLineWidth(1);
		graphics.setLineStyle(variable.isExternal() ? SWT.LINE_DOT : SWT.LINE_SOLID);
		paintBody(graphics);
		if (!variable.isExternal()) {
			if (variable.isConstant()) {
				int r = size * 2 + 4;
				graphics.setForegroundColor(ColorConstants.black);
				graphics.setLineWidth(1);
				// Relative to the circle's top-left, lines at y 6 and 8 straddle the centre row 7
				// and run from -3 to 17, 3 pixels past each side of the 14-pixel circle.
				graphics.drawLine(-3, 6, 3 + r, 6);
				graphics.drawLine(-3, 8, 3 + r, 8); 
			}
		}
	}

	private void paintBody(Graphics graphics) {
		if (color == null) {
			graphics.setForegroundColor(FigureConstants.SD_LINE_COLOR);
			graphics.setBackgroundPattern(fillPattern);
		} else {
			graphics.setForegroundColor(ColorConstants.black);
			graphics.setBackgroundColor(color);
		}
		int d = size * 2 + 4;
		graphics.fillOval(0, 0, d, d);
		graphics.drawOval(0, 0, d, d);
	}
	
	@Override
	public void update() {
		fillPattern = FigurePatterns.SD.getPattern(getAlpha());
		// halfsize is 12, so the bounds run from 12 pixels before the centre to 13 after (width
		// 25). That covers the circle (7 each way) and the constant stroke (10 each way).
		double halfsize = size*2+2;
		bounds.setPreciseBounds(
			variable.getX() - halfsize, variable.getY() - halfsize,
			halfsize * 2 + 1, halfsize * 2 + 1
		);
		createFillColor(variable.getColor());
	}

	// store color with appearance so we can dispose the old color
	protected Color color;

	protected void createFillColor(Integer integer) {
		// The old colour is freed before it is replaced; a null value leaves color null, which
		// sends paintBody back to the pattern fill.
		if (color != null && !color.isDisposed()) {
			color.dispose();
		}
		if (integer != null) {
			color = Utilities.createSWTColor(integer);
		} else {
			color = null;
		}
	}
	
	public void dispose() {
		// color is not set to null here, but the isDisposed check keeps a later createFillColor
		// from freeing it a second time.
		if (color != null && !color.isDisposed()) {
			color.dispose();
		}
	}
}
