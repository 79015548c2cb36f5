/*
 * Draws a for loop by letting LoopFigure paint the loop shape and then writing its text into the
 * diamond. The text is the comment when there is one, otherwise the loop text built from the
 * loop's parts. The drawing reflects the listed for-loop properties.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.util.ActionChartPresentationUtils;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Color;

public class ForFigure extends LoopFigure {

	/**
	 * Built from AbstractActionFigure's set and extended with the initializer, condition,
	 * counting, item, collection, iterator and comment property names.
	 */
	protected static final Set<String> relevantProperties = new HashSet<String>(AbstractActionFigure.relevantProperties);
	static {
		relevantProperties.add("Collection Iterator");
		relevantProperties.add("Decision For Initializer Code");
		relevantProperties.add("Decision Condition Code");
		relevantProperties.add("Decision For Counting Code");
		relevantProperties.add("Decision For Item Code");
		relevantProperties.add("Decision For Collection Code");
		relevantProperties.add("Comment for Code");
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	private ForLoop forLoop;

	public ForFigure(ForLoop forLoop) {
		super(forLoop);
		this.forLoop = forLoop;
	}

	@Override
	public void paintFigure(Graphics graphics) {		
		super.paintFigure(graphics);
		
		String text = null;
		Color color = ColorConstants.black;
		// A non-blank comment wins and uses the comment colour; otherwise loop text is built only
		// when condition code is non-empty, so with neither nothing is drawn over the shape.
		if (forLoop.getComment() != null && forLoop.getComment().trim().length() > 0) {
			text = ActionChartPresentationUtils.breakCommentString(forLoop);
			color = FigureConstants.ACTIONCHART_COMMENT_COLOR;
		} else if (forLoop.getConditionCode() != null && !"".equals(forLoop.getConditionCode())) {
			text = ActionChartPresentationUtils.getForLoopText(forLoop);
		}
		
		if (text != null) {
			drawTextInDiamond(graphics, text, forLoop, color);
		}
	}
}
