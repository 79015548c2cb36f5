/*
 * Draws a state as a rounded rectangle whose top-left is the state's x/y, sized from its width and
 * height. A composite state without a fill colour is outline only, and containsPoint then leaves
 * out its interior so only a band along the edge hits. update() sets the bounds one unit beyond
 * the shape on each side and rebuilds the owned fill colour from the model's integer colour.
 * dispose() releases that colour.
 */
package com.miremex.graphicaleditor.figures.model.statechart;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.util.StateChartUtilities;

import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class StateFigure extends AbstractFigure implements Disposable {
	private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Width", "Height", "Fill Color", "Add Child Element", "Remove Child Element");

	protected Color fillColor;
	/**
	 * Read only when fillColor is non-null; createFillColor derives it from the same integer
	 * colour.
	 */
	protected int fillColorAlpha;

	protected State state;

	private Rectangle sizeRectangle = new Rectangle();

	public StateFigure(State state) {
		super(state);
		this.state = state;
	}

	@Override
	public void paintFigure(Graphics graphics) {
		graphics.translate((float) state.getX(), (float) state.getY());

		// Recomputed on every paint; the int casts drop fractions.
		sizeRectangle.width = (int) state.getWidth();
		sizeRectangle.height = (int) state.getHeight();

		graphics.setAntialias(SWT.ON);
		
		// A fill is painted for every non-composite state, and for a composite state only when it
		// has an explicit fill colour.
		if (!StateChartUtilities.isComposite(state) || fillColor != null) {
			if (fillColor == null)
				graphics.setBackgroundColor(FigureColors.STATE_FILL_COLOR.getColor(isIgnored()));
			else {
				graphics.setBackgroundColor(fillColor);
				// The alpha is not reset, so the outline drawn below uses it too.
				graphics.setAlpha(fillColorAlpha);
			}
			
			// The fill comes before the outline so the border stays on top.
			graphics.fillRoundRectangle(sizeRectangle, 17, 17);
		}

		graphics.setLineStyle(SWT.LINE_SOLID);
		// Composite states get a 2-unit border, simple states 1 unit.
		graphics.setLineWidth(StateChartUtilities.isComposite(state) ? 2 : 1);
		graphics.setForegroundColor(ColorConstants.darkGray);
		graphics.drawRoundRectangle(sizeRectangle, 17, 17);
	}

	@Override
	public void update() {
		bounds.setPreciseBounds(state.getX() - 1, state.getY() - 1, state.getWidth() + 2, state.getHeight() + 2);
		createFillColor(state.getFillColor());
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	public boolean containsPoint(double x, double y, int aTolerance) {
		// First checks the bounds grown by the tolerance on each side, with exclusive right and
		// bottom ends.
		if (x >= bounds.preciseX() - aTolerance && x < bounds.preciseX() + bounds.preciseWidth() + aTolerance && y >= bounds.preciseY() - aTolerance && y < bounds.preciseY() + bounds.preciseHeight() + aTolerance) {
			// For a hollow composite, points more than the tolerance inside the edge miss; with x
			// 0, width 100 and tolerance 3, only x in [-3,3) or [97,103) hits.
			if (StateChartUtilities.isComposite(state) && fillColor == null && x >= bounds.preciseX() + aTolerance && x < bounds.preciseX() + bounds.preciseWidth() - aTolerance && y >= bounds.preciseY() + aTolerance && y < bounds.preciseY() + bounds.preciseHeight() - aTolerance)
				return false;
			else
				return true;
		}
		return false;
	}

	protected void createFillColor(Integer fillColor) {
		// Disposes the previous colour first so repeated updates don't leak one; the isDisposed
		// check guards against an earlier dispose().
		if (this.fillColor != null && !this.fillColor.isDisposed())
			this.fillColor.dispose();

		if (fillColor != null) {
			this.fillColor = com.miremex.graphicaleditor.Utilities.createSWTColor(fillColor);
			// Alpha comes from the same integer as the RGB colour and is applied in paintFigure.
			this.fillColorAlpha = Utilities.getAlphaOfColor(fillColor);
		} else
			this.fillColor = null;
	}

	@Override
	public void dispose() {
		if (fillColor != null && !fillColor.isDisposed())
			fillColor.dispose();
	}
}
