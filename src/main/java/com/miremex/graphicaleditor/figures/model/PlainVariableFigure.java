/*
 * Draws a plain variable with the base disc-and-glyph figure, using the plain-variable glyph and
 * pattern. A constant variable also gets two horizontal lines across the disc. update() widens the
 * base bounds so those lines fit, and the figure reports its own property set.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class PlainVariableFigure extends ModelElementFigure {
	private static final int boundsPadding = 2;
	private static final Set<String> relevantProperties2 = Utilities
	.createHashSet(new String[] { "x",
		"y",
		"Array",
		"Constant"});

	private PlainVariable variable;
	
	public PlainVariableFigure(PlainVariable variable) {
		super(variable, FigureConstants.PLAIN_VARIABLE_LETTER, FigurePatterns.PLAIN_VARIABLE);
		this.variable = variable;
	}


	@Override
	public void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if (variable.isConstant()) {
			graphics.setForegroundColor(ColorConstants.black);
			graphics.setLineStyle(SWT.LINE_SOLID);
			graphics.setLineWidth(1);
			// The base paint left the graphics scaled by 0.5; scaling by 2 restores pixel units.
			// The marker is two 20 px lines, 2 px apart, centred on the element.
			graphics.scale(2.0);
			final int deltaX = 10;
			graphics.drawLine(-deltaX, -1, deltaX, -1);
			graphics.drawLine(-deltaX, 1, deltaX, 1);			
		}
	}


	@Override
	public void update() {
		super.update();
		// The base bounds run from x-8 to x+9. Padding 2 on each side gives x-10 to x+11, which
		// covers the constant marker lines that reach 10 px either side.
		bounds.x -= boundsPadding;
		bounds.width += boundsPadding * 2;
	}


	@Override
	public Set<String> getRelevantProperties() {
		// Reports Array and Constant as well as position, unlike the base set.
		return relevantProperties2;
	}
}
