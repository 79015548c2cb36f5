/*
 * Draws a history state as a 16-unit circle containing an H, plus a small star at the top right
 * for the deep type. paintFigure translates by the bounds origin rather than the model position,
 * so it relies on update() having placed the 17x17 box 8 units up and left of x/y. "Type" is among
 * the relevant property names because it changes the drawing.
 */
package com.miremex.graphicaleditor.figures.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryStateTypeEnum;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class HistoryStateFigure extends AbstractFigure {
	private HistoryState historyState;

	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Type");

	public HistoryStateFigure(HistoryState historyState) {
		super(historyState);
		this.historyState = historyState;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		// Uses the int origin of the bounds, so the drawing follows whatever update last set.
		graphics.translate(bounds.x, bounds.y);

		graphics.setAntialias(SWT.ON);
		
		graphics.setLineWidth(1);
		graphics.setLineStyle(SWT.LINE_SOLID);

		graphics.setForegroundColor(ColorConstants.black);
		graphics.drawOval(0, 0, 16, 16);
		// The H's uprights sit at x=6 and x=10 and run from y=4 to y=12; the crossbar is at y=8.
		int topMargin = 4;
		int bottomMargin = 16 - topMargin;
		int leftMargin = 6;
		int rightMargin = 16 - leftMargin;
		int middle = 8;
		// left |
		graphics.drawLine(leftMargin, topMargin, leftMargin, bottomMargin);
		// right |
		graphics.drawLine(rightMargin, topMargin, rightMargin, bottomMargin);
		// middle -
		graphics.drawLine(leftMargin, middle, rightMargin, middle);

		// getType() must not return null, since equals is called on its result.
		if (historyState.getType().equals(HistoryStateTypeEnum.deep)) {
			// Moves 12 units right, so the 5x5 star spans x 12 to 16 along the circle's top right.
			graphics.translate(12, 0);
			graphics.drawLine(0, 1, 4, 3); // diagonal \
			graphics.drawLine(0, 3, 4, 1); // diagonal /
			graphics.drawLine(2, 0, 2, 4); // vertical |
		}
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		int horizontalRadius = 8;
		int verticalRadius = 8;
		bounds.setPreciseBounds(historyState.getX() - horizontalRadius, historyState.getY() - verticalRadius, 17, 17);
	}
}
