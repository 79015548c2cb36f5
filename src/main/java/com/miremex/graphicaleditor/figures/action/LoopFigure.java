/*
 * Draws an action-chart loop as a hexagonal block, a translucent dashed area around the loop body
 * with direction arrowheads on its sides, and, when needed, a return arrow at the bottom. update()
 * must run before painting, because it computes the hexagon points, the side extents, the total
 * height and the return flag that the paint methods read.
 */
package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.helpers.ActionChartHelper;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Pattern;

public class LoopFigure extends AbstractActionFigure {

	/**
	 * Copy of the inherited set, so the two names added below extend only this class's set, which
	 * getRelevantProperties returns.
	 */
	protected static final Set<String> relevantProperties = new HashSet<String>(AbstractActionFigure.relevantProperties);

	private AbstractLoop loop;

	/**
	 * Six x,y pairs of the block hexagon; indices 1 and 11 are never assigned, so the first and
	 * last points stay on y = 0.
	 */
	private int[] polygonPoints = new int[12];
	private int leftExtent;
	private int rightExtent;
	protected int height;
	protected boolean isReturnRequired;

	static {
		relevantProperties.add("Decision Condition Code");
		relevantProperties.add("Comment for Code");
	}

	public LoopFigure(AbstractLoop loop) {
		super(loop);
		this.loop = loop;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.setAntialias(SWT.ON);
		graphics.setLineStyle(Graphics.LINE_SOLID);
		graphics.setLineWidth(1);
		graphics.setForegroundColor(ColorConstants.black);
		// link
		paintLink(graphics);
		// The link is painted before this translation; everything after uses the loop's x,y as
		// origin, with the block centred on x = 0.
		graphics.translate((float) loop.getX(), (float) loop.getY());
		paintArea(graphics);
		paintArrow(graphics);
		paintBlock(graphics);
	}

	protected void paintArea(Graphics graphics) {
		Rectangle rect = new PrecisionRectangle(-leftExtent, loop.getHeight()/2, leftExtent + rightExtent, height - loop.getHeight()/2);
		// Scales the figure alpha to at most 48: full alpha 255 gives 48, and 128 gives 24.
		graphics.setAlpha((int)(getAlpha() / 255.0 * 48));
		graphics.setBackgroundColor(FigureConstants.ACTIONCHART_LOOP_COLOR);
		graphics.fillRectangle(rect);
		graphics.setAlpha(getAlpha());
		graphics.setLineStyle(Graphics.LINE_DASH);
		graphics.drawRectangle(rect);
		graphics.setLineStyle(Graphics.LINE_SOLID);
		// This pair draws an arrowhead pointing up on the left edge; the next pair draws one
		// pointing down on the right edge.
		graphics.drawLine(rect.x, rect.y + 10, rect.x - 4, rect.y + 19);
		graphics.drawLine(rect.x, rect.y + 10, rect.x + 4, rect.y + 19);
		graphics.drawLine(rect.x + rect.width, rect.y + rect.height - 10, rect.x + rect.width - 4, rect.y + rect.height - 19);
		graphics.drawLine(rect.x + rect.width, rect.y + rect.height - 10, rect.x + rect.width + 4, rect.y + rect.height - 19);
	}

	protected void paintArrow(Graphics graphics) {
		if (isReturnRequired) {
			// The return shaft is 30 pixels long when the loop has no body and 20 otherwise, with
			// a downward arrowhead at the bottom.
			graphics.drawLine(0, height, 0, height - (loop.getBodyAction() == null ? 30 : 20));
			graphics.drawLine(0, height - 1, 4, height - 9);
			graphics.drawLine(0, height - 1, -4, height - 9);
		}
	}

	protected void paintBlock(Graphics graphics) {
		if (fillColor == null) {
			if (FigureConstants.IS_WINDOWS_XP) {
				graphics.setBackgroundColor(FigureConstants.ACTIONCHART_COLOR);
				graphics.fillPolygon(polygonPoints);
			} else {
				// The gradient runs from the block's top right to its bottom left; the SWT pattern
				// is disposed right after the fill.
				Pattern pattern = createPattern((int) loop.getWidth() / 2, 0, -(int) loop.getWidth() / 2, (int) loop.getHeight());
				graphics.setBackgroundPattern(pattern);
				graphics.fillPolygon(polygonPoints);
				pattern.dispose();
			}
		} else {
			graphics.setBackgroundColor(fillColor);
			graphics.setAlpha(fillColorAlpha);
			graphics.fillPolygon(polygonPoints);
			graphics.setAlpha(getAlpha());
		}
		graphics.setForegroundColor(FigureConstants.ACTIONCHART_LINE_COLOR);
		graphics.drawPolygon(polygonPoints);
	}

	@Override
	public void update() {
		super.update();
		int quarterHeight = (int) loop.getHeight() / 4;
		// Width 120 and height 30 give h/3 = 10 and the points (50,0), (60,15), (50,30), (-50,30),
		// (-60,15), (-50,0).
		polygonPoints[0] = (int) loop.getWidth() / 2 - (int) loop.getHeight() / 3;
		polygonPoints[2] = (int) loop.getWidth() / 2;
		polygonPoints[3] = (int) loop.getHeight() / 2;
		polygonPoints[4] = (int) loop.getWidth() / 2 - (int) loop.getHeight() / 3;
		polygonPoints[5] = (int) loop.getHeight();
		polygonPoints[6] = -(int) loop.getWidth() / 2 + (int) loop.getHeight() / 3;
		polygonPoints[7] = (int) loop.getHeight();
		polygonPoints[8] = -(int) loop.getWidth() / 2;
		polygonPoints[9] = (int) loop.getHeight() / 2;
		polygonPoints[10] = -(int) loop.getWidth() / 2 + (int) loop.getHeight() / 3;

		// Each side reaches 20 pixels past the block half-width or past that side's body branch
		// width: width 120 with a 40-pixel branch gives max(80, 60) = 80.
		leftExtent = (int) Math.max(loop.getWidth() / 2.0 + 20, ActionChartHelper.getBranchWidth(loop.getBodyAction(), false) + 20);
		rightExtent = (int) Math.max(loop.getWidth() / 2.0 + 20, ActionChartHelper.getBranchWidth(loop.getBodyAction(), true) + 20);

		// The bounds grow sideways by both extents and downward by the element height, so they
		// cover the area and the arrow.
		bounds.x -= leftExtent;
		bounds.width += leftExtent + rightExtent;
		height = (int) ActionChartHelper.getElementHeight(loop);
		bounds.height += height;
		isReturnRequired = loop.getBodyAction() == null || ActionChartUtilities.isReturnRequired(loop.getBodyAction());
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

}
