/*
 * Paints a while loop as a loop figure with text inside its block. If a comment is set, the text
 * is the comment broken into lines, in the comment colour. Otherwise it is the condition text, in
 * black.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;
import com.miremex.objectmodel.elements.util.ActionChartPresentationUtils;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;

public class WhileFigure extends LoopFigure {

	WhileLoop whileLoop;

	public WhileFigure(WhileLoop whileLoop) {
		super(whileLoop);
		this.whileLoop = whileLoop;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		// draw comment or loop condition
		String conditionText = null;
		Color textColor = ColorConstants.black;
		// A comment counts only if something remains after trimming. In that case it takes
		// precedence over the condition code.
		if (whileLoop.getComment() != null && whileLoop.getComment().trim().length() > 0) {
			conditionText = ActionChartPresentationUtils.breakCommentString(whileLoop);
			textColor = FigureConstants.ACTIONCHART_COMMENT_COLOR;
		} else if (whileLoop.getConditionCode() != null && !"".equals(whileLoop.getConditionCode())) {
			conditionText = ActionChartPresentationUtils.getWhileLoopText(whileLoop);
		}
		if (conditionText != null) {
			drawTextInDiamond(graphics, conditionText, whileLoop, textColor);
		}
	}
}
