/*
 * Draws a dynamic event as the shared event polygon over a round patterned backdrop, centred on
 * the event's x/y. update() sets the bounds to EVENT_SIZE plus a 3-unit margin on each side.
 * paintFigure translates so that EVENT_POINTS, which are relative to the top-left of EVENT_SIZE,
 * land centred. Fill and line colours switch to their ignored variants through isIgnored().
 */
package com.miremex.graphicaleditor.figures.model.events;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigurePatterns;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.event.DynamicEvent;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class DynamicEventFigure extends AbstractSimpleFigure {

	private static final int boundsMargin = 3;

	private DynamicEvent dynamicEvent;

	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y");

	public DynamicEventFigure(DynamicEvent dynamicEvent) {
		super(dynamicEvent);
		this.dynamicEvent = dynamicEvent;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		// Only getX/getY are cast to float; EVENT_SIZE.width / 2 is integer division, so an odd
		// width of 15 shifts by 7.
		graphics.translate((float) dynamicEvent.getX() - FigureConstants.EVENT_SIZE.width / 2, (float) dynamicEvent.getY() - FigureConstants.EVENT_SIZE.height / 2);

		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setAntialias(SWT.ON);
		// The backdrop's alpha follows getAlpha(); the oval is painted first so the polygon covers
		// it.
		graphics.setBackgroundPattern(FigurePatterns.DYNAMIC_EVENT.getPattern(getAlpha()));
		// The oval starts at x=-3 and y=2, offset from the translated origin, so it extends past
		// the left edge of EVENT_SIZE.
		graphics.fillOval(-3, 2, 16, 16);
		
		Color fillColor = FigureColors.EVENT_FILL_COLOR.getColor(isIgnored());
		Color lineColor = FigureColors.EVENT_LINE_COLOR.getColor(isIgnored());

		graphics.setBackgroundColor(fillColor);
		graphics.fillPolygon(FigureConstants.EVENT_POINTS);

		graphics.setLineWidth(1);
		graphics.setForegroundColor(lineColor);
		graphics.drawPolygon(FigureConstants.EVENT_POINTS);

	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public void update() {
		// With a 20x20 EVENT_SIZE at (100,100), the bounds become (87,87) 26x26.
		bounds.setPreciseBounds(dynamicEvent.getX() - boundsMargin - FigureConstants.EVENT_SIZE.width / 2, dynamicEvent.getY() - boundsMargin - FigureConstants.EVENT_SIZE.height / 2, FigureConstants.EVENT_SIZE.width + 2 * boundsMargin, FigureConstants.EVENT_SIZE.height + 2 * boundsMargin);
	}
}
