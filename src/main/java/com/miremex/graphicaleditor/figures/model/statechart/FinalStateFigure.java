/*
 * Draws a final state as a 16-unit black circle outline around a filled black disc, both centred
 * on the state's x/y. The bounds are a 17x17 box starting 8 units up and left of that point.
 */
package com.miremex.graphicaleditor.figures.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.statechart.FinalState;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class FinalStateFigure extends AbstractFigure {
	private FinalState finalState;

	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y");

	public FinalStateFigure(FinalState finalState) {
		super(finalState);
		this.finalState = finalState;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		// Subtracting the radius of 8 puts the circle's centre on the model position.
		graphics.translate((float) finalState.getX() - 8, (float) finalState.getY() - 8);

		graphics.setAntialias(SWT.ON);
		
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setLineWidth(1);
		graphics.setForegroundColor(ColorConstants.black);
		graphics.drawOval(0, 0, 16, 16);
		// The half-unit shift applies only to the disc drawn below.
		graphics.translate(.5f, .5f);

		graphics.setBackgroundColor(ColorConstants.black);
		int borderSize = 4;
		// 16 - 2*4 = 8, so the disc spans 4 to 12 before the half-unit shift.
		int innerDiameter = 16 - 2 * borderSize;
		graphics.fillOval(borderSize, borderSize, innerDiameter, innerDiameter);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		int horizontalRadius = 8;
		int verticalRadius = 8;
		// 17 is the 16-unit diameter plus one, so the outline's right and bottom edge fall inside
		// the bounds.
		bounds.setPreciseBounds(finalState.getX() - horizontalRadius, finalState.getY() - verticalRadius, 17, 17);
	}
}
