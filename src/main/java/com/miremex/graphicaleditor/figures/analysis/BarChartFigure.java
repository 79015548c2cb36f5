/*
 * Shows a bar chart preview by building an engine bar chart from the model chart's settings and
 * filling it with generated bar heights. AbstractChartFigure calls createShape when a figure
 * property changes and createShapeData when a data property changes; on the first paint it calls
 * both, shape first. Titles, colours and items are kept in lists so that a rebuilt chart receives
 * the current items, while an existing chart gets them added directly.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.BarChart;
import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.DataItem;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.DirectionEnum;
import com.miremex.util.ErrorHandlingUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BarChartFigure extends AbstractChartFigure {

	//======================================================================================================
	// Property names which trigger the chart data update
	//======================================================================================================

	private static final Set dataRelevantPropertyNames = Utilities.createHashSet(new String[] {
			"Ordinary Chart Data Item Added", "Ordinary Chart Data Item Removed", //
			"Item Title", "Item Color", "Item Expression" //
			});

	/**
	 * Property names which trigger the figure update (except X and Y which are treated separately).
	 */
	private static final Set<String> relevantPropertyNames = Utilities.createHashSet(new String[] { //
			"x", "y", "Width", "Height", //
					"Abstract Chart Background Color", "Abstract Chart Border Color", //
					"Chart Area X Offset", "Chart Area Y Offset", //
					"Chart Area Width", "Chart Area Height", //
					"Chart Area Background Color", "Chart Area Border Color", //
					"Legend Text Color", "Legend Size", "Show Legend", "Legend Place", //
					"Bars Direction", "Chart Scale Type", "Chart Scale From Code", //
					"Chart Scale To Code", "Bars Relative Width", //
					"Bars Direction", "Labels Horizontal Position", "Labels Vertical Position", //
					"Chart Area Grid Color", "Labels Text Color" //
			});

	static {
		// Every data property also counts as a figure property. AbstractChartFigure.propertyChange
		// checks the data set first, so these changes mark only the data dirty; x and y are
		// ignored there.
		relevantPropertyNames.addAll(dataRelevantPropertyNames);
	}

	private BarChart barChart;
	private ArrayList<DataItem> dataItems;
	private ArrayList<String> itemTitles;
	private ArrayList<Color> itemColors;
	/**
	 * Preview bar heights, reused between data rebuilds as long as the item count stays the same.
	 */
	private double[] itemValues;
	/**
	 * Value range read from the scale expressions in createShape and used to derive the preview
	 * heights.
	 */
	private double scaleFrom = 0;
	private double scaleTo = 100.0;

	public BarChartFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart chart) {
		super(chart);
	}

	@Override
	protected BarChart getShape() {
		return barChart;
	}

	/**
	 * Rebuilds the chart data items from the data items of the model chart.
	 */
	@Override
	protected void createShapeData() {
		com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart c = (com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart) chart;

		//	===========================================================================================
		//	Reset data
		//	===========================================================================================
		if (barChart != null) {
			// Clears the current engine chart's items before they are added again below.
			barChart.removeAll();
		}

		//	===========================================================================================
		//	Create values
		//	===========================================================================================
		int itemsCount = c.getDataItems().size();
		// Heights are recomputed only on the first call or when the number of items has changed;
		// otherwise the earlier heights are kept.
		boolean shouldRecalculate = itemValues == null || itemValues.length != itemsCount;
		if (shouldRecalculate) {
			itemValues = new double[itemsCount];
		}

		//	===========================================================================================
		//	Fill dataset and colors
		//	===========================================================================================
		dataItems = new ArrayList<DataItem>(itemsCount);
		itemTitles = new ArrayList<String>(itemsCount);
		itemColors = new ArrayList<Color>(itemsCount);

		int i = 0;
		for (com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem ordinaryDataItem : (List<com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem>) (List) c.getDataItems()) {
			if (shouldRecalculate) {
				// Items are spread evenly over x from -0.5 to 0.5 and get a bell shape that peaks
				// in the middle. With 3 items and a scale of 0 to 100, x is -0.5, 0 and 0.5, and
				// the values are about 36.8, 100 and 36.8. A single item gets x = 0 and so reaches
				// scaleTo.
				double x = (itemsCount == 1) ? 0.0 : 1.0 * i / (itemsCount - 1) - 0.5;
				itemValues[i] = scaleFrom + (scaleTo - scaleFrom) * Math.exp(-4 * x * x);
			}
			DataItem dataItem = new DataItem();
			dataItem.setValue(itemValues[i]);
			dataItems.add(dataItem);

			itemTitles.add(ordinaryDataItem.getTitle());
			itemColors.add(Utilities.createAWTColor(ordinaryDataItem.getColor()));

			// An existing chart receives the item directly; the lists serve a chart built later by
			// createShape.
			if (barChart != null) {
				barChart.addDataItem(dataItem, ordinaryDataItem.getTitle(), Utilities.createAWTColor(ordinaryDataItem.getColor()));
			}
			i++;
		}

		//	===========================================================================================
		//	Update chart
		//	===========================================================================================
		if (barChart != null) {
			barChart.update();
		}
	}

	@Override
	protected void createShape() {
		com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart c = (com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart) chart;
		//	===========================================================================================
		//	Chart settings
		//	===========================================================================================
		scaleFrom = 0.0;
		try {
			// An expression that is not a plain number keeps the default. A from expression of 10
			// with a non-numeric to expression gives a range of 10 to 110.
			scaleFrom = Double.valueOf(c.getScaleFromExpression());
		} catch (NumberFormatException nfe) {
			// keep the default value
		}
		scaleTo = scaleFrom + 100.0;
		try {
			scaleTo = Double.valueOf(c.getScaleToExpression());
		} catch (NumberFormatException nfe) {
			// keep the default value
		}
		// The horizontal label position is used unless the bars point up or down, in which case
		// the vertical label position is used.
		Chart.GridPosition gridPosition = c.getBars().getDirection() != DirectionEnum.UP && c.getBars().getDirection() != DirectionEnum.DOWN ? c
                    .getLabels().getHorLabelsPosition().getEngineObject() : c.getLabels().getVerLabelsPosition().getEngineObject();
		//	===========================================================================================
		//	Create bar chart
		//	===========================================================================================
		try {
			// The position is 0,0 because paintFigure translates to the figure bounds before
			// drawing the rendered image. The legend size is 0 when the legend is hidden.
			barChart = new BarChart(null, true, //
					0.0, 0.0, //
					c.getWidth(), c.getHeight(), //
					Utilities.createAWTColor(c.getBackgroundColor()), //
					Utilities.createAWTColor(c.getBorderColor()), //
					c.getChartArea().getXOffset(), c.getChartArea().getYOffset(), //
					c.getChartArea().getWidth(), c.getChartArea().getHeight(), //
					Utilities.createAWTColor(c.getChartArea().getBackgroundColor()), //
					Utilities.createAWTColor(c.getChartArea().getBorderColor()), //
					Utilities.createAWTColor(c.getLegend().getTextColor()), //
					c.isShowLegend() ? c.getLegend().getSize() : 0.0, //
					c.getLegend().getPlace().getEngineObject(), //
					c.getBars().getDirection().getEngineObject(), //
					c.getScaleType().getEngineObject(), //
					scaleFrom, //
					scaleTo, //
					c.getBars().getRelativeWidth(), //
					gridPosition, //
					Utilities.createAWTColor(c.getChartArea().getGridColor()), //
					Utilities.createAWTColor(c.getLabels().getTextColor()), //
					dataItems, itemTitles, itemColors) {

				private static final long serialVersionUID = 1L;

				public boolean isJava2DSwingPresentation() {
					return true;
				}
			};
			barChart.update();
		} catch (Exception e) {
			// If construction throws, barChart keeps its earlier object, which is null on the
			// first call. When getShape returns null, paintComponent draws nothing.
			ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
		}
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantPropertyNames;
	}

	@Override
	protected Set getDataRelevantProperties() {
		return dataRelevantPropertyNames;
	}

}
