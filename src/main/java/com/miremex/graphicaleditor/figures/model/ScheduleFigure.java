/*
 * Draws a schedule as a small calendar icon centred on its position: a white 16 by 13 box with a
 * border and two header lines. Inside it sit a weekday line, four day rows and two selection
 * segments. Each stroke color comes from FigureColors and depends on whether the element is
 * ignored. update() sets bounds one pixel larger than the box on each side.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;

public class ScheduleFigure extends AbstractSimpleFigure {
	private Schedule schedule;
	
	public ScheduleFigure(Schedule schedule) {
		super(schedule);
		this.schedule = schedule;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.translate((float) schedule.getX(), (float) schedule.getY());
		g.setLineWidth(1);
		g.setBackgroundColor(ColorConstants.white);
		g.fillRectangle(-8, -7, 16, 13);
		g.setForegroundColor(FigureColors.SCHEDULE_COLOR_BORDER.getColor(isIgnored()));
		// drawRectangle covers x from -8 to 8 and y from -7 to 6, one pixel more than the fill in
		// each direction.
		g.drawRectangle(-8, -7, 16, 13);
		g.setForegroundColor(FigureColors.SCHEDULE_COLOR_HEADER1.getColor(isIgnored()));
		g.drawLine(-8, -7, 8, -7);
		g.setForegroundColor(FigureColors.SCHEDULE_COLOR_HEADER2.getColor(isIgnored()));
		g.drawLine(-7, -6, 7, -6);
	
		g.setForegroundColor(FigureColors.SCHEDULE_COLOR_WEEKDAYS.getColor(isIgnored()));
		g.drawLine(-6, -4, 6, -4);

		g.setForegroundColor(FigureColors.SCHEDULE_COLOR_DAYS.getColor(isIgnored()));
		g.drawLine(-2, -2, 6, -2);
		g.drawLine(-6, 0, 6, 0);
		g.drawLine(-6, 2, 6, 2);
		g.drawLine(-6, 4, 2, 4);

		// Drawn last, these segments overpaint parts of the first two day rows, so the selection
		// color wins where they overlap.
		g.setForegroundColor(FigureColors.SCHEDULE_COLOR_SELECTION.getColor(isIgnored()));
		g.drawLine(2, -2, 6, -2);
		g.drawLine(-6, 0, 2, 0);
	}

	@Override
	public void update() {
		// From x-9 to x+9 and y-8 to y+8: one pixel of margin around the drawn rectangle.
		bounds.setPreciseBounds(schedule.getX() - 9, schedule.getY() - 8, 18, 16);		
	}
}
