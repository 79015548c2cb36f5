/*
 * Draws a decision as a diamond whose true and false branches run sideways to their columns, then
 * down and back to the centre line below. update() lays out the diamond polygon, fetches both
 * branch offsets and walks each branch's chain of elements to find where it ends. It then widens
 * and lengthens the inherited bounds. paintFigure() uses these cached values, so update() must run
 * before the first paint, or trueOffset is still null. Branch labels and the centre text are drawn
 * last, over the shape.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.util.ActionChartPresentationUtils;
import com.miremex.objectmodel.helpers.ActionChartHelper;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Pattern;

public class DecisionFigure extends AbstractActionFigure {

	/**
	 * Copy of the inherited property-name set plus the three names that affect how a decision is
	 * drawn; getRelevantProperties returns this shared static set.
	 */
	protected static final Set<String> relevantProperties = new HashSet<String>(AbstractActionFigure.relevantProperties);
	static {
		relevantProperties.add("Decision Condition Code");
		relevantProperties.add("Appearance of Decision Elements");
		relevantProperties.add("Comment for Code");
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	private Decision decision;

	/**
	 * Four diamond vertices as x,y pairs relative to the element origin: top (0,0), right
	 * (w/2,h/2), bottom (0,h), left (-w/2,h/2); indices 0 and 1 are never written, so the top
	 * stays at the origin.
	 */
	private int[] polygon = new int[8];

	/**
	 * Start of each branch column, from ActionChartHelper; only their x is used for the side
	 * connectors, while falseEnd and trueEnd start from the full points.
	 */
	private Point trueOffset;
	private Point falseOffset;

	/**
	 * Measured once in the code font, so the label layout does not depend on the font set at draw
	 * time (the true label is drawn in the strong font).
	 */
	private static final Dimension trueTextSize = FigureUtilities.getTextExtents("true", FigureConstants.ACTIONCHART_CODE_FONT);
	private static final Dimension falseTextSize = FigureUtilities.getTextExtents("false", FigureConstants.ACTIONCHART_CODE_FONT);
	
	/**
	 * Filled by update(): whether each branch's last element can continue, the point where each
	 * branch ends, and the y where both branches rejoin.
	 */
	private boolean falseHasNext;
	private Point falseEnd = new Point();
	private boolean trueHasNext;
	private Point trueEnd = new Point();
	private int bottom;
	
	public DecisionFigure(Decision decision) {
		super(decision);
		this.decision = decision;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setLineWidth(1);

		graphics.setForegroundColor(ColorConstants.black);
		
		paintLink(graphics);

		// The link is painted in parent coordinates; everything after this is relative to the
		// decision's top-centre.
		graphics.translate((float)decision.getX(), (float)decision.getY());

		// Horizontal connectors from the right vertex to the true column and from the left vertex
		// to the false column.
		graphics.drawLine(polygon[2], polygon[3], trueOffset.x, polygon[3]);
		graphics.drawLine(polygon[6], polygon[7], falseOffset.x, polygon[7]);
				
		// Without a fill colour, Windows XP gets a flat fill and other platforms a gradient
		// pattern, which is disposed straight after use.
		if (fillColor == null) {
			if (FigureConstants.IS_WINDOWS_XP) {
				graphics.setBackgroundColor(FigureConstants.ACTIONCHART_COLOR);
				graphics.fillPolygon(polygon);
			} else {
				Pattern pattern = createPattern((int)decision.getWidth()/2, 0, -(int)decision.getWidth()/2, (int)decision.getHeight());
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

		int[] dash = new int[] {4, 3};
		int[] noDash = new int[0];
		// A branch whose last element cannot continue is drawn as a grey 4-on/3-off dashed return
		// path instead of a solid black one.
		graphics.setForegroundColor(falseHasNext ? ColorConstants.black : ColorConstants.gray);
		graphics.setLineDash(falseHasNext ? noDash : dash);
		graphics.setLineStyle(falseHasNext ? SWT.LINE_SOLID : SWT.LINE_CUSTOM);
		graphics.drawLine(falseEnd.x, falseEnd.y, falseEnd.x, bottom);
		graphics.drawLine(falseEnd.x, bottom, 0, bottom);
		
		graphics.setForegroundColor(trueHasNext ? ColorConstants.black : ColorConstants.gray);
		graphics.setLineDash(trueHasNext ? noDash : dash);
		graphics.setLineStyle(trueHasNext ? SWT.LINE_SOLID : SWT.LINE_CUSTOM);
		graphics.drawLine(trueEnd.x, trueEnd.y, trueEnd.x, bottom);
		graphics.drawLine(trueEnd.x, bottom, 0, bottom);

		graphics.setLineDash(noDash);
		graphics.setLineStyle(SWT.LINE_SOLID);
		
		graphics.setForegroundColor(ColorConstants.black);
		drawBranchLabel(graphics, true, decision.getAppearance());
		// XOR with 4 flips the side bit, so the false label goes opposite the true label:
		// appearance 0 puts true at right and false at 4 (left), and 2 gives the false label code
		// 6 (below, left of centre).
		drawBranchLabel(graphics, false, decision.getAppearance()^4);		
		drawCenterText(graphics);
		
		// The junction dot is drawn only when both paths really join; the half-pixel shift centres
		// the 5x5 oval on (0, bottom).
		if (trueHasNext && falseHasNext) {
			graphics.setBackgroundColor(ColorConstants.black);
			graphics.translate(-0.5f, -0.5f);
			graphics.fillOval(-2, bottom - 2, 5, 5);
			
		}
	}

	private void drawCenterText(Graphics graphics) {
		String text;
		Color color;
		// A non-blank comment replaces the condition code and is drawn in the comment colour.
		if (decision.getComment() != null && decision.getComment().trim().length() > 0) {
			text = ActionChartPresentationUtils.breakCommentString(decision);
			color = FigureConstants.ACTIONCHART_COMMENT_COLOR;
		} else {
			text = decision.getConditionCode();
			color = ColorConstants.black ;
		}
		if (text != null && !"".equals(text)) {
			drawTextInDiamond(graphics, text, decision, color);
		}
	}
	
	/**
	 * Places "true" or "false" by appearance code: 0 and 2 put it right of the right vertex, 4 and
	 * 5 left of the left vertex, 1 below the diamond right of centre and 6 below it left of
	 * centre; other codes draw nothing.
	 */
	private void drawBranchLabel(Graphics graphics, boolean trueBranch, int appearance) {
		graphics.setFont(trueBranch?FigureConstants.ACTIONCHART_STRONG_CODE_FONT:FigureConstants.ACTIONCHART_CODE_FONT);
		Dimension textSize = (trueBranch ? trueTextSize : falseTextSize);

		String text = String.valueOf(trueBranch);
		
		double halfWidth = decision.getWidth() / 2;
		double halfHeight = decision.getHeight() / 2;
		double bottom = decision.getHeight();
		
		// label position depends on the branch appearance code
		switch (appearance) {
		case 0 :
		case 2 :
			graphics.drawText(text, (int) halfWidth + textSize.height / 4, (int) halfHeight - textSize.height - textSize.height / 4);
			break;
		case 1 :
			graphics.drawText(text, textSize.height / 2, (int) bottom);
			break;
		case 4 :
		case 5 :
			graphics.drawText(text, -(int) halfWidth - textSize.width - textSize.height / 4, (int) halfHeight - textSize.height - textSize.height / 4);
			break;
		case 6 :
			graphics.drawText(text, -textSize.width - textSize.height / 2, (int) bottom);
			break;
		}
	}

	@Override
	public void update() {
		super.update();

		polygon[2] = (int) decision.getWidth() / 2;
		polygon[3] = (int) decision.getHeight() / 2;
		polygon[4] = 0;
		polygon[5] = (int) decision.getHeight();
		polygon[6] = -(int) decision.getWidth() / 2;
		polygon[7] = (int) decision.getHeight() / 2;

		trueOffset = ActionChartHelper.getBranchOffset(decision, true);
		falseOffset = ActionChartHelper.getBranchOffset(decision, false);

		// Widens the bounds to span both branch columns; for offsets at x -60 and +60, x moves
		// left by 60 and width grows by 120.
		bounds.x += Math.min(trueOffset.x, falseOffset.x);
		bounds.width += Math.abs(trueOffset.x - falseOffset.x);
		
		falseEnd.x = falseOffset.x;
		falseEnd.y = falseOffset.y;
		
		falseHasNext = true;
		int falseSpacing = 30;
		// Adds each element's height and its spacing from the previous one; the last element
		// decides whether the branch continues and how much space trails it. An empty branch keeps
		// its start point, continues, and uses spacing 30.
		for (AbstractActionElement child = decision.getFalseAction(); child != null; child = child.getNext()) {
			falseEnd.y += ActionChartHelper.getElementHeight(child) + ActionChartHelper.getElementSpacing(child.getPrevious(), child);
			if (child.getNext() == null) {
				falseHasNext = ActionChartUtilities.canHaveNext(child);
				falseSpacing = ActionChartHelper.getElementSpacing(child, null);
			}
		}
		
		trueEnd.x = trueOffset.x;
		trueEnd.y = trueOffset.y;
		trueHasNext = true;
		int trueSpacing = 30;
		for (AbstractActionElement child = decision.getTrueAction(); child != null; child = child.getNext()) {
			trueEnd.y += ActionChartHelper.getElementHeight(child) + ActionChartHelper.getElementSpacing(child.getPrevious(), child);
			if (child.getNext() == null) {
				trueHasNext = ActionChartUtilities.canHaveNext(child);
				trueSpacing = ActionChartHelper.getElementSpacing(child, null);
			}
		}
		
		// The rejoin line sits below the lower branch end plus its trailing spacing, but never
		// less than 30 below the diamond: height 40 with both branches empty at y 20 gives max(50,
		// 50, 70) = 70.
		bottom = (int) Math.max(Math.max(trueEnd.y + trueSpacing, falseEnd.y + falseSpacing), decision.getHeight() + 30.0);
		
		bounds.height += bottom;
	}
}
