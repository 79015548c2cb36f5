/*
 * Editable for charts that keeps the inner chart area in step with the outer size. Each margin is
 * the distance from a chart edge to the chart area. A shown legend placed on the matching axis is
 * removed from the right or bottom margin. A resize saves the right or bottom margin, changes the
 * size, then reapplies the margin, so the area grows or shrinks instead. If that would make the
 * area negative, the old size is restored.
 */
package com.miremex.graphicaleditor.editable.analysis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public  class EditableChart extends AbstractGroupableEditable<AbstractChart> implements IResizable{
	/**
	 * Side codes accepted by getAreaMargin and setAreaMargin; any other value throws
	 * IllegalArgumentException.
	 */
	public static final int AREA_TOP_MARGIN = 0;
	public static final int AREA_RIGHT_MARGIN = 1;
	public static final int AREA_BOTTOM_MARGIN = 2;
	public static final int AREA_LEFT_MARGIN = 3;
	
	private static final Set<String> affectedProperties = Utilities.createHashSet("x","y","Width","Height");
	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
	
	public EditableChart(AbstractChart model) {
		super(model);
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(getModel().getWidth(),
				getModel().getHeight());
	}

	@Override
	public void setSize(Dimension size) {
		setWidth(size.width);
		setHeight(size.height);
	}

	@Override
	public void setSize(double width, double height) {
		setWidth(width);
		setHeight(height);
	}

	@Override
	public double getHeight() {
		return model.getHeight();
	}

	@Override
	public void setHeight(double height) {
		double oldHeight = model.getHeight();
		
		// Example: height 200, area yOffset 20 and area height 150, with no legend, gives a bottom
		// margin of 30. A new height of 250 then gives an area height of 250-20-30=200.
		double bottom = getAreaMargin(EditableChart.AREA_BOTTOM_MARGIN);
		model.setHeight(height);
		setAreaMargin(EditableChart.AREA_BOTTOM_MARGIN, bottom);
		
		// Restoring the old height and reapplying the margin recomputes the area height from the
		// old size.
		if (model.getChartArea().getHeight() < 0) {
			model.setHeight(oldHeight);
			setAreaMargin(EditableChart.AREA_BOTTOM_MARGIN, bottom);
		}
	}

	@Override
	public double getWidth() {
		return model.getWidth();
	}

	@Override
	public void setWidth(double width) {
		double oldWidth = model.getWidth();
		double right = getAreaMargin(EditableChart.AREA_RIGHT_MARGIN);
		model.setWidth(width);
		setAreaMargin(EditableChart.AREA_RIGHT_MARGIN, right);
		
		if (model.getChartArea().getWidth() < 0) {
			model.setWidth(oldWidth);
			setAreaMargin(EditableChart.AREA_RIGHT_MARGIN, right);
		}
	}


	/**
	 * Reused array holding half the width and half the height; for example, 300 by 200 gives {150,
	 * 100}.
	 */
	private double[] centerDelta = { 0, 0 };

	@Override
	public double[] getCenterDelta() {
		centerDelta[0] = getModel().getWidth() / 2;
		centerDelta[1] = getModel().getHeight() / 2;
		return centerDelta;
	}

	public double getAreaMargin(int side) {
		boolean isLegendShowed = model.isShowLegend();
		double margin = 0;

		switch (side) {
		case AREA_LEFT_MARGIN:
			margin = model.getChartArea().getXOffset();
			break;
		case AREA_RIGHT_MARGIN:
			margin = model.getWidth()
					- model.getChartArea().getXOffset()
					- model.getChartArea().getWidth();
			// A shown legend placed west or east is taken out of the right margin, and
			// setAreaMargin adds it back, so a get followed by a set round-trips.
			if(isLegendShowed&&(getLegendPlace() == PlaceEnum.WEST || getLegendPlace() == PlaceEnum.EAST)) {
				margin = margin - model.getLegend().getSize();
			}
			break;
		case AREA_TOP_MARGIN:
			margin = model.getChartArea().getYOffset();
			break;
		case AREA_BOTTOM_MARGIN:
			margin = model.getHeight() - model.getChartArea().getYOffset()
					- model.getChartArea().getHeight();
			if(isLegendShowed&&(getLegendPlace() == PlaceEnum.NORTH || getLegendPlace() == PlaceEnum.SOUTH)) {
				margin = margin - model.getLegend().getSize();
			}
			break;
		default:
			throw new IllegalArgumentException();
		}
		return margin;
	}

	public void setAreaMargin(int side, double value) {
		boolean isLegendShowed = model.isShowLegend();
		switch (side) {
		// Keeps the area's right edge fixed while moving its left edge: offset 20 and width 100
		// give a right edge of 120, so setting 40 yields a width of 80.
		case AREA_LEFT_MARGIN:
			double right = model.getChartArea().getXOffset()
				+ model.getChartArea().getWidth();
			model.getChartArea().setXOffset(value);
			model.getChartArea().setWidth(right - value);
			break;
		case AREA_RIGHT_MARGIN:
			if(isLegendShowed&&(getLegendPlace() == PlaceEnum.WEST || getLegendPlace() == PlaceEnum.EAST)) {
				value = value + model.getLegend().getSize();
			}
			model.getChartArea().setWidth(model.getWidth()
					- model.getChartArea().getXOffset()
					- value);
			break;
		case AREA_TOP_MARGIN:
			// Keeps the bottom edge fixed while moving the top edge, in the same way as the left
			// margin.
			double bottom = model.getChartArea().getYOffset()
					+ model.getChartArea().getHeight();
			model.getChartArea().setYOffset(value);
			model.getChartArea().setHeight(bottom - value);
			break;
		case AREA_BOTTOM_MARGIN:
			// A shown north or south legend is added back, mirroring the subtraction in
			// getAreaMargin.
			if(isLegendShowed&&(getLegendPlace() == PlaceEnum.NORTH || getLegendPlace() == PlaceEnum.SOUTH)) {
				value = value + model.getLegend().getSize();
			}
			model.getChartArea().setHeight(model.getHeight()
					- model.getChartArea().getYOffset()
					- value);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
	/**
	 * The legend accessors delegate to the model's legend object.
	 */
	public PlaceEnum getLegendPlace() {
		return model.getLegend().getPlace();
	}
	public void setLegendPlace(PlaceEnum place) {
		model.getLegend().setPlace(place);
	}
	public double getLegendSize() {
		return model.getLegend().getSize();
	}
	public void setLegendSize(double size) {
		model.getLegend().setSize(size);
	}
}
