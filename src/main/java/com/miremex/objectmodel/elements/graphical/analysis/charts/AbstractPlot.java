/*
 * A line chart: one plot expression per line, options for drawing points joined or not and how
 * lines between them are interpolated, and a vertical scale whose type decides whether the two
 * code strings are used. The lines are held in a private list, handed out only as copies and
 * changed only through AbstractChart's helpers. Each line's parent is therefore the chart, and
 * events carry snapshots from before and after. Its own event pair is registered when the class is
 * initialized.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.InterpolationEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.ScaleTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart of lines: one plot expression per line, drawn as points or joined (linearly or by
 * steps), on a vertical scale fitted to the data or fixed from and to the values of two codes.
 */
public abstract class AbstractPlot extends AbstractChart {

	/**
	 * These texts differ from AbstractOrdinaryChart's, so the two classes' entries in the shared
	 * removed-to-added map do not overwrite each other.
	 */
	public static final String ITEM_ADDED = "Abstract Plot Data Item Added";
	public static final String ITEM_REMOVED = "Abstract Plot Data Item Removed";

	static {
		itemEvents(ITEM_ADDED, ITEM_REMOVED);
	}

	/**
	 * Named by the Added event, so a recorded Added or Removed event's list can be set back by
	 * name.
	 */
	@PropertyName(ITEM_ADDED)
	private List<PlotExpression> datasetExpressions = new ArrayList<>();

	/**
	 * True by default, so the points of each line are joined.
	 */
	@PropertyName("Draw Line")
	private boolean drawLine = true;

	@PropertyName("Interpolation")
	private InterpolationEnum interpolation = InterpolationEnum.LINEAR;

	/**
	 * AUTO by default, which fits the scale to the data. The "0" and "1" codes are used only with
	 * a fixed scale.
	 */
	@PropertyName("Vertical Scale Type")
	private ScaleTypeEnum verScaleType = ScaleTypeEnum.AUTO;

	@PropertyName("Vertical Scale From Code")
	private String verScaleFromExpression = "0";

	@PropertyName("Vertical Scale To Code")
	private String verScaleToExpression = "1";
	protected AbstractPlot() {
	}

	/** The lines (a copy). */
	public List<PlotExpression> getDatasetExpressions() {
		// A copy: editing it neither changes the chart nor fires events.
		return new ArrayList<>(datasetExpressions);
	}

	public void setDatasetExpressions(List<PlotExpression> expressions) {
		// Replaces every line, makes this chart their parent and fires one Added event carrying
		// the whole new list.
		setItems(datasetExpressions, expressions, ITEM_ADDED);
	}

	public void addDatasetExpression(PlotExpression expression) {
		// The line's parent becomes this chart before the event is fired.
		addItem(datasetExpressions, expression, ITEM_ADDED);
	}

	public void removeDatasetExpression(PlotExpression expression) {
		// Fires nothing when the expression is not in the list.
		removeItem(datasetExpressions, expression, ITEM_REMOVED);
	}

	public boolean isDrawLine() {
		return drawLine;
	}

	public void setDrawLine(boolean drawLine) {
		boolean old = this.drawLine;
		this.drawLine = drawLine;
		firePropertyChange("Draw Line", old, drawLine);
	}

	public InterpolationEnum getInterpolation() {
		return interpolation;
	}

	public void setInterpolation(InterpolationEnum interpolation) {
		InterpolationEnum old = this.interpolation;
		this.interpolation = interpolation;
		firePropertyChange("Interpolation", old, interpolation);
	}

	public ScaleTypeEnum getVerScaleType() {
		return verScaleType;
	}

	public void setVerScaleType(ScaleTypeEnum verScaleType) {
		ScaleTypeEnum old = this.verScaleType;
		this.verScaleType = verScaleType;
		firePropertyChange("Vertical Scale Type", old, verScaleType);
	}

	public String getVerScaleFromExpression() {
		return verScaleFromExpression;
	}

	public void setVerScaleFromExpression(String verScaleFromExpression) {
		String old = this.verScaleFromExpression;
		this.verScaleFromExpression = verScaleFromExpression;
		firePropertyChange("Vertical Scale From Code", old, verScaleFromExpression);
	}

	public String getVerScaleToExpression() {
		return verScaleToExpression;
	}

	public void setVerScaleToExpression(String verScaleToExpression) {
		String old = this.verScaleToExpression;
		this.verScaleToExpression = verScaleToExpression;
		firePropertyChange("Vertical Scale To Code", old, verScaleToExpression);
	}

	@Override
	public AbstractPlot clone() {
		AbstractPlot copy = (AbstractPlot) super.clone();
		// AbstractChart's clone has already copied the parts. Here the lines are cloned, with the
		// copy as their parent.
		copy.datasetExpressions = copyItems(datasetExpressions, copy);
		return copy;
	}
}
