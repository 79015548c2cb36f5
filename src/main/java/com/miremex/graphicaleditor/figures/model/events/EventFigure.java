/*
 * Draws a plain event as the shared EVENT_POINTS polygon centred on the event's x/y, filled and
 * then outlined in colours that switch to their ignored variants. update() sets the bounds to
 * EVENT_SIZE plus a 3-unit margin on every side.
 */
package com.miremex.graphicaleditor.figures.model.events;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.event.Event;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class EventFigure extends AbstractSimpleFigure {

	private static final int boundsMargin = 3;

	private Event event;

	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y");

	public EventFigure(Event event) {
		super(event);
		this.event = event;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		// The half size uses integer division of EVENT_SIZE, so an odd width of 15 moves the
		// origin back by 7.
		graphics.translate((float) event.getX() - FigureConstants.EVENT_SIZE.width / 2, (float) event.getY() - FigureConstants.EVENT_SIZE.height / 2);

		graphics.setLineWidth(1);
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setAntialias(SWT.ON);
		
		Color fillColor = FigureColors.EVENT_FILL_COLOR.getColor(isIgnored());
		Color lineColor = FigureColors.EVENT_LINE_COLOR.getColor(isIgnored());
		
		// The fill comes before the outline so the outline is not painted over.
		graphics.setBackgroundColor(fillColor);
		graphics.fillPolygon(FigureConstants.EVENT_POINTS);

		graphics.setForegroundColor(lineColor);
		graphics.drawPolygon(FigureConstants.EVENT_POINTS);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		// For a 20x20 EVENT_SIZE at (100,100), this yields bounds at (87,87) of size 26x26.
		bounds.setPreciseBounds(event.getX() - boundsMargin - FigureConstants.EVENT_SIZE.width / 2, event.getY() - boundsMargin - FigureConstants.EVENT_SIZE.height / 2, FigureConstants.EVENT_SIZE.width + 2 * boundsMargin, FigureConstants.EVENT_SIZE.height + 2 * boundsMargin);
	}
}
