/*
 * Draws a parameter as a 14 px circle centred on its position. The circle is filled with the SD
 * pattern at the figure's alpha and outlined in the SD line color. A fixed arrow polygon is drawn
 * over it, filled white when ModelUtilities.isMethod says the parameter is a method and black
 * otherwise, and always outlined in black. update() keeps a 21 px square of bounds around the
 * position.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

public class ParameterFigure extends AbstractSimpleFigure {
	private static final Set<String> relevantProperties = Utilities
	.createHashSet(new String[] { "x",
			"y",
			"Modificator",
			"Type" });

	private Parameter parameter;
	private static final int borderWidth = 3;
	/**
	 * Origin-based circle; paintFigure() offsets the graphics by 7 px so this 14 px circle is
	 * centred on the parameter position.
	 */
	private static final Rectangle circleBounds = new Rectangle(0, 0, 14, 14);

	public ParameterFigure(Parameter parameter) {
		super(parameter);
		this.parameter = parameter;
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.translate((float) parameter.getX() - 7f,
				(float) parameter.getY() - 7f);
		graphics.setLineWidth(1);
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setAntialias(SWT.ON);

		// draw circle
		graphics.setBackgroundPattern(FigurePatterns.SD.getPattern(getAlpha()));
		graphics.fillOval(circleBounds);
		graphics.setForegroundColor(FigureConstants.SD_LINE_COLOR);
		graphics.drawOval(circleBounds);

		// Only the fill of the arrow depends on the method check; the black outline is drawn the
		// same in both cases.
		graphics.setBackgroundColor(ModelUtilities.isMethod(parameter) ? ColorConstants.white : ColorConstants.black);

		graphics.fillPolygon(FigureConstants.PARAMETER_ARROW_POINTS);
		graphics.setForegroundColor(ColorConstants.black);
		graphics.drawPolygon(FigureConstants.PARAMETER_ARROW_POINTS);
	}


	@Override
	public void update() {
		// A 21 px square, wider than the 14 px circle, so the outline and arrow edges stay inside
		// the repaint area.
		final int r = 10;
		bounds.setPreciseBounds(parameter.getX() - r,
				parameter.getY() - r, 2 * r + 1, 2 * r + 1);
	}

}
