/*
 * Draws a local variable as a pentagon: a rectangle whose bottom edge comes to a point at the
 * centre. update() fills the vertex array from the element's size, and paintFigure() fills and
 * strokes it at the element's position. It then writes one line of text inside: the comment, or
 * "name = initial value", with the bare name as fallback.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Pattern;

public class LocalVariableFigure extends AbstractActionFigure {

	/**
	 * Inherited property names plus the name, type and initial-value properties;
	 * getRelevantProperties returns this shared static set.
	 */
	protected static final Set<String> relevantProperties = new HashSet<String>(AbstractActionFigure.relevantProperties);
	static {
		relevantProperties.add("Name");
		relevantProperties.add("Type");
		relevantProperties.add("Initial Value");
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	private LocalVariable variable;

	/**
	 * Five vertices as x,y pairs: (w/2,0), (w/2,h-cut), (0,h), (-w/2,h-cut), (-w/2,0); indices 1,
	 * 4 and 9 are never written and stay 0.
	 */
	private int[] polygon = new int[10];

	public LocalVariableFigure(LocalVariable variable) {
		super(variable);
		this.variable = variable;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setLineWidth(1);

		graphics.setForegroundColor(ColorConstants.black);

		paintLink(graphics);

		graphics.translate((float)variable.getX(), (float)variable.getY());

		// Without a fill colour, Windows XP gets a flat fill and other platforms a gradient
		// pattern disposed after use; otherwise the fill colour is drawn at fillColorAlpha and
		// alpha reset.
		if (fillColor == null) {
			if (FigureConstants.IS_WINDOWS_XP) {
				graphics.setBackgroundColor(FigureConstants.ACTIONCHART_COLOR);
				graphics.fillPolygon(polygon);
			} else {
				Pattern pattern = createPattern((float)variable.getWidth() / 2, 0, -(float)variable.getWidth() / 2, (float)variable.getHeight());
				graphics.setBackgroundPattern(pattern);
				graphics.fillPolygon(polygon);
				pattern.dispose();
			}
		} else {
			graphics.setBackgroundColor(fillColor);
			graphics.setAlpha(fillColorAlpha);
			graphics.fillPolygon(polygon);
			graphics.setAlpha(255);
		}
		graphics.setForegroundColor(FigureConstants.ACTIONCHART_LINE_COLOR);
		graphics.drawPolygon(polygon);

		// Nothing is written when the name is null, even if a comment exists.
		if (variable.getName() != null) {
			String text = null;
			Dimension size = null;

			if (variable.getComment() != null && variable.getComment().trim().length() > 0) {
				text = variable.getComment();
				size = FigureUtilities.getTextExtents(text, FigureConstants.ACTIONCHART_CODE_FONT);
				graphics.setForegroundColor(FigureConstants.ACTIONCHART_COMMENT_COLOR);
			}

			// size still null means there was no comment, so the initial-value form is tried next.
			if ((size == null) && variable.getInitialValue() != null && !"".equals(variable.getInitialValue())) {
				text = new StringBuilder(variable.getName()).append(" = ").append(variable.getInitialValue()).toString();
				size = FigureUtilities.getTextExtents(text, FigureConstants.ACTIONCHART_CODE_FONT);
				graphics.setForegroundColor(ColorConstants.black);
			}

			// The name is the fallback when neither form applies, or when the chosen text is wider
			// than the shape minus 18 pixels, so a wide comment is replaced by the name.
			if ((size == null) || (size.width > variable.getWidth() - 18.0)) {
				text = variable.getName();
				size = FigureUtilities.getTextExtents(text, FigureConstants.ACTIONCHART_CODE_FONT);
				graphics.setForegroundColor(ColorConstants.black);
			}

			graphics.setFont(FigureConstants.ACTIONCHART_CODE_FONT);
			// Text sits a little above mid-height to allow for the pointed bottom; height 40 puts
			// its centre at 40*7/16 = 17.
			graphics.drawText(text, -size.width / 2, ((int) variable.getHeight()) * 7 / 16 - size.height / 2);
		}
	}

	@Override
	public void update() {
		super.update();

		// The point takes the bottom quarter: height 40 gives cut 10, so the sides end at y 30 and
		// the tip is at y 40.
		int sizeOfCut = (int) variable.getHeight() / 4;

		polygon[0] = (int) variable.getWidth() / 2;

		polygon[2] = (int) variable.getWidth() / 2;
		polygon[3] = (int) variable.getHeight() - sizeOfCut;

		polygon[5] = (int) variable.getHeight();

		polygon[6] = -(int) variable.getWidth() / 2;
		polygon[7] = (int) variable.getHeight() - sizeOfCut;

		polygon[8] = -(int) variable.getWidth() / 2;
	}
}
