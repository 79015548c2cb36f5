/*
 * Draws a do-while loop, whose condition diamond sits below its body, so the figure reaches upward
 * from the element's position. update() takes the loop height from ActionChartHelper and moves the
 * bounds up by that amount. paintFigure() draws its own incoming arrow, then moves the graphics
 * origin step by step so the area, arrow and block are painted at their offsets. The comment, or
 * else the loop text, goes into the diamond.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.util.ActionChartPresentationUtils;
import com.miremex.objectmodel.helpers.ActionChartHelper;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class DoWhileFigure extends LoopFigure {

	DoWhileLoop loop;
	
	public DoWhileFigure(DoWhileLoop loop) {
		super(loop);
		this.loop = loop;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setLineWidth(1);
		
		graphics.setForegroundColor(ColorConstants.black);

		// Connector from the previous element: a 30-pixel line ending at Y1 with an arrowhead
		// whose tip is at Y1-1, 8 pixels tall and 8 wide.
		if (element.getPrevious() != null) {
			int Y1 = (int) element.getY() - ActionChartHelper.getElementSpacing(element.getPrevious(), element) + 30;
			graphics.drawLine((int) element.getX(), Y1, (int) element.getX(), Y1 - 30);
			graphics.drawLine((int) element.getX(), Y1 - 1, (int) element.getX() - 4, Y1 - 9);
			graphics.drawLine((int) element.getX(), Y1 - 1, (int) element.getX() + 4, Y1 - 9);
		}
		
		graphics.translate((float) loop.getX(), (float) loop.getY());
		
		// Translations add up: area at -height+h/2, arrow at -height, then back to the loop's own
		// y for the block and the diamond text.
		graphics.translate(0, -height + (float)loop.getHeight() / 2);
		paintArea(graphics);
		
		graphics.translate(0, -(float)loop.getHeight() / 2);
		paintArrow(graphics);

		graphics.translate(0, height);
		paintBlock(graphics);
		
		String text = null;
		Color color = ColorConstants.black;
		// A non-blank comment wins; otherwise text appears only if condition code is set, and no
		// text means nothing is drawn.
		if (loop.getComment() != null && loop.getComment().trim().length() > 0) {
			text = ActionChartPresentationUtils.breakCommentString(loop);
			color = FigureConstants.ACTIONCHART_COMMENT_COLOR;
		} else 	if (loop.getConditionCode() != null && !"".equals(loop.getConditionCode())) {
			text = ActionChartPresentationUtils.getDoWhileLoopText(loop);
		}
		
		if (text != null) {
			drawTextInDiamond(graphics, text, loop, color);
		}
	}

	@Override
	public void update() {
		super.update();
		
		height = ActionChartHelper.getDoWhileHeight(loop);
		
		// Extends the bounds upward by the loop height so the body above the condition lies inside
		// the figure.
		bounds.y += -height;
		bounds.height += height;
	}
}
