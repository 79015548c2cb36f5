package com.miremex.graphicaleditor.figures;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Updateable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public abstract class AbstractFigure extends Figure implements Updateable {

	protected PrecisionRectangle bounds = new PrecisionRectangle(0, 0, 0, 0);

	protected PrecisionPoint location = new PrecisionPoint();

	protected AbstractModelElement element;

	protected int inheritanceAlpha = FigureConstants.ALPHA_OPAQUE;

	public abstract Set<String> getRelevantProperties();

	public AbstractFigure() {
	}

	public AbstractFigure(AbstractModelElement element) {
		this.element = element;
	}

	/**
	 * A figure is ignored if any ancestor AbstractFigure is ignored or its own element is. With no
	 * element, only the parent chain decides.
	 */
	public boolean isIgnored() {
		boolean res = false;
		IFigure parent = getParent();
		if (parent instanceof AbstractFigure)
			res |= ((AbstractFigure) parent).isIgnored();
		if (element != null)
			res = res || ModelUtilities.isIgnored(element);
		return res;
	}

	/**
	 * Checks whether a point is contained within shapes of the given figure.
	 * 
	 * @param x x coordinate of the point to be checked 
	 * @param y y coordinate of the point to be checked
	 * @param hyst threshold distance
	 * @return true if and only if the point is not farther than hyst from at least  one figure's shape
	 */
	public boolean containsPoint(double x, double y, int hyst) {
		// The hit test uses the bounding rectangle grown by hyst on every side, not the drawn
		// outline. Coordinates are rounded to the nearest integer first.
		Rectangle bounds = getBounds().getExpanded(hyst, hyst);
		return bounds.contains((int) Math.round(x), (int) Math.round(y));
	}

	/**
	 * Checks whether a point is contained within shapes of the given figure.
	 * 
	 * @param x x coordinate of the point to be checked 
	 * @param y y coordinate of the point to be checked
	 * @return true if and only if the point is placed inside of at least  one figure's shape
	 */
	public final boolean containsPoint(double x, double y) {
		return containsPoint(x, y, 0);
	}

	/**
	 * Checks whether a point is contained within shapes of the given figure.
	 * 
	 * @param pt the point to be checked
	 * @param hyst threshold distance
	 * @return true if and only if the point is not farther than hyst from at least  one figure's shape
	 */
	public final boolean containsPoint(Point pt, double hyst) {
		return containsPoint((double) pt.preciseX(), (double) pt.preciseY(), (int) Math.round(hyst));
	}

	/**
	 * Getter for a selection bounds of the figure. This method differs from 
	 * getBounds, because it returns bounds to be used for drawing a layout selection. 
	 * Results of getBounds operation are used for making a feedback or drawing 
	 * the figure.
	 * 
	 * @return selectionBounds
	 */
	public Rectangle getSelectionBounds() {
		return getBounds();
	}

	@Override
	public void paint(Graphics graphics) {
		// The alpha is set before painting. restoreState then returns the graphics to the last
		// pushed state, so alpha, translate or rotate from paintFigure do not reach the children.
		graphics.setAlpha(getAlpha());
		paintFigure(graphics);
		graphics.restoreState();
		if (getChildren().size() > 0) {
			paintChildren(graphics);
		}
	}

	protected void paintChildren(Graphics graphics) {
		for (int i = 0; i < getChildren().size(); i++) {
			IFigure child = (IFigure) getChildren().get(i);
			if (child.isVisible()) {
				child.paint(graphics);
				// Each child starts from the same restored state, so one child's translation or
				// alpha never carries over to the next.
				graphics.restoreState();
			}
		}
	}

	public void fireUpdated() {
		fireFigureMoved();
	}

	public Rectangle getBounds() {
		// The integer bounds are rebuilt from the precise bounds on every call and grown by 2
		// pixels in width and height. Changes made to the returned rectangle are therefore
		// overwritten.
		super.bounds = Utilities.getCeilBounds(bounds);
		super.bounds.width += 2;
		super.bounds.height += 2;
		return super.bounds;
	}

	public PrecisionRectangle getPreciseBounds() {
		return bounds;
	}

	public int getAlpha() {
		int alpha = inheritanceAlpha;
		if (isIgnored()) {
			// Ignored figures are drawn at alpha 120 at most, and never more opaque than the
			// inherited alpha.
			alpha = Math.min(FigureConstants.ALPHA_IGNORED, alpha);
		}
		return alpha;
	}

	public void setInheritanceAlpha(int alpha) {
		inheritanceAlpha = alpha;
		// Repaint-relevant state changed, so the figure refreshes at once.
		update();
	}

	public String toString() {
		return this.getClass().getSimpleName() + " [element=" + element + ", bounds=" + bounds + ", visible=" + isVisible() + "]";
	}

	/**
	 * @param alpha 
	 * @return the given alpha scaled by the actual alpha of this figure
	 */
	protected int getRelativeAlpha(int alpha) {
		// Integer arithmetic: a figure alpha of 120 and a given alpha of 128 gives 60.
		return getAlpha() * alpha / 255;
	}

}
