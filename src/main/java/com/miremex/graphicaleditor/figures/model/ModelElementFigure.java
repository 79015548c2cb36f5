/*
 * Draws a model element as a 16 px disc at the element's position, filled with a pattern at the
 * figure's alpha, with a white glyph polygon on top. The disc pattern and the glyph polygon are
 * given by the constructor, so one class serves several element kinds. paintFigure() leaves the
 * graphics translated to the element and scaled by 0.5. Subclasses that draw after calling it rely
 * on that state.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class ModelElementFigure<T extends AbstractGraphicalElement> extends AbstractSimpleFigure {

	private static final Set<String> relevantProperties = Utilities
	.createHashSet(new String[] { "x",
		"y"});
	
	private T element;
	private int[] arrowPoints;
	private FigurePatterns patterns;

	public ModelElementFigure(T element, int[] arrowPoints, FigurePatterns patterns) {
		super(element);
		this.element = element;
		this.arrowPoints = arrowPoints;
		this.patterns = patterns;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		final int d = 16;
		final int r = d / 2;
		graphics.translate((float) element.getX(), (float) element.getY());
		graphics.setLineWidth(1);
		graphics.setLineStyle(SWT.LINE_SOLID);		
		graphics.setAntialias(SWT.ON);
		graphics.setBackgroundPattern(patterns.getPattern(getAlpha()));
		graphics.fillOval(-r, -r, d, d);		
		// The glyph polygon is drawn at half scale, so its coordinates are in doubled units,
		// centred on the element position.
		graphics.scale(0.5);
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.fillPolygon(arrowPoints);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		final int r = 8;
		// A 17 px square around the position, covering the 16 px disc plus one pixel for
		// antialiased edges.
		bounds.setPreciseBounds(element.getX() - r, element.getY() - r, 2 * r + 1, 2 * r + 1);
	}
	
	@Override
	public boolean isIgnored() {
		return ModelUtilities.isIgnored(element);
	}

}
