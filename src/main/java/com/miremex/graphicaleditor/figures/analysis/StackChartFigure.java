/*
 * Renders an editor preview of a stacked bar chart from its model, using one synthetic value per
 * data item instead of evaluated results. createShapeData fills dataItems, titles and colors, and
 * createShape hands them to the StackChart constructor, so data must be built before the shape.
 * When a chart already exists, createShapeData clears it and adds the items straight to it. The
 * scale starts at 0, and its upper bound comes from the model's scale expression.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.DataItem;
import com.miremex.engine.analysis.StackChart;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.DirectionEnum;
import com.miremex.util.ErrorHandlingUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Set;

public class StackChartFigure extends AbstractChartFigure {

	/**
	 * Names of model changes that touch the items themselves; the static block below also merges
	 * all of them into relevantProperties.
	 */
	private static final Set dataProperties = Utilities.createHashSet(
		"Ordinary Chart Data Item Added",
		"Ordinary Chart Data Item Removed",
		"Item Title",
		"Item Color",
		"Item Expression"
	);

	private static final Set<String> relevantProperties = Utilities.createHashSet(
		"x", 
		"y", 
		"Width", 
		"Height", 
		"Abstract Chart Background Color", 
		"Abstract Chart Border Color", 
		"Chart Area X Offset", 
		"Chart Area Y Offset", 
		"Chart Area Width", 
		"Chart Area Height", 
		"Chart Area Background Color", 
		"Chart Area Border Color", 
		"Legend Text Color", 
		"Legend Size", 
		"Legend Place", 
		"Show Legend", 
		"Bars Direction", 
		"Chart Scale Type", 
		"Chart Scale To Code", 
		"Bars Relative Width", 
		"Bars Direction", 
		"Labels Horizontal Position", 
		"Labels Vertical Position", 
		"Chart Area Grid Color", 
		"Labels Text Color");
	
	static {
		relevantProperties.addAll(dataProperties);
	}
	
	StackChart stackChart;
	ArrayList<DataItem> dataItems;
	ArrayList<String> titles;
	ArrayList<Color> colors;
	
	/**
	 * Cached preview values, one per data item, reused while the item count stays the same.
	 */
	private double[] values;
	
	double scaleFrom = 0;
	double scaleTo = 100;
	
	public StackChartFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart chart) {
		super(chart);
	}
	
	@Override
	protected StackChart getShape() {
		return stackChart;
	}

	@Override
	protected void createShapeData() {
		com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart) this.chart;
		
		if(stackChart != null) stackChart.removeAll();
		int size = chart.getDataItems().size();
		// Values are recomputed only when the number of items changes, so editing a title or color
		// keeps the bar sizes.
		boolean rebuild = values == null || values.length != size;
		
		if(rebuild) values = new double[size];
		dataItems = new ArrayList<DataItem>(size);
		titles = new ArrayList<String>(size);
		colors = new ArrayList<Color>(size);
		
		int i = 0;
		for(com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem di : chart.getDataItems()){
			if(rebuild){
				// Gives a decreasing series: with a scale of 0 to 100, items 0, 1 and 2 get 100,
				// 75 and 60. scaleTo is read by createShape, so values computed before it use 100.
				values[i] = scaleFrom + (scaleTo-scaleFrom)*3/(i+3);
			}
			DataItem dataItem = new DataItem();
			// The index advances here, after its value is read, which keeps values and items
			// aligned.
			dataItem.setValue(values[i++]);
			dataItems.add(dataItem);
			titles.add(di.getTitle());
			colors.add(Utilities.createAWTColor(di.getColor()));
			// An existing chart is filled in place; otherwise the lists wait for createShape.
			if(stackChart != null){
				stackChart.addDataItem(
					dataItem, 
					di.getTitle(), 
					Utilities.createAWTColor(di.getColor())
				);
			}
		}
		if(stackChart != null) stackChart.update();
	}

	@Override
	protected void createShape() {
			com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart) this.chart;
			
			// The lower bound is reset to 0 on every call. The upper bound falls back to 100 when
			// its text is not a number.
			scaleFrom = 0;

			scaleTo = scaleFrom + 100;
			try{
				scaleTo = Double.valueOf(chart.getScaleToExpression());
			}catch (NumberFormatException e){
				
			}
			// Labels follow the value axis: bars pointing UP or DOWN use the vertical label
			// position, and any other direction uses the horizontal one.
			Chart.GridPosition position = chart.getBars().getDirection() != DirectionEnum.UP && chart.getBars().getDirection() != DirectionEnum.DOWN ? 
				chart.getLabels().getHorLabelsPosition().getEngineObject(): 
				chart.getLabels().getVerLabelsPosition().getEngineObject();
			try{
			// The legend size is 0 when the legend is hidden. Only scaleTo reaches the engine, not
			// scaleFrom. If construction throws, the error is logged and stackChart keeps its
			// earlier value, possibly null.
			stackChart = new StackChart(
				null,
				true,
				0,
				0, 
				chart.getWidth(),
				chart.getHeight(),
				Utilities.createAWTColor(chart.getBackgroundColor()),
				Utilities.createAWTColor(chart.getBorderColor()), 
				
				chart.getChartArea().getXOffset(), 
				chart.getChartArea().getYOffset(),
				chart.getChartArea().getWidth(),
				chart.getChartArea().getHeight(), 
				Utilities.createAWTColor(chart.getChartArea().getBackgroundColor()),
				Utilities.createAWTColor(chart.getChartArea().getBorderColor()), 
				
				Utilities.createAWTColor(chart.getLegend().getTextColor()),
				chart.isShowLegend() ? chart.getLegend().getSize(): 0,
				chart.getLegend().getPlace().getEngineObject(), 
				
				chart.getBars().getDirection().getEngineObject(), 
				chart.getScaleType().getEngineObject(), 
				scaleTo,
				chart.getBars().getRelativeWidth(), 
				position,
				Utilities.createAWTColor(chart.getChartArea().getGridColor()),
				Utilities.createAWTColor(chart.getLabels().getTextColor()), 
			
				dataItems,
				titles,
				colors 
				){
				
					private static final long serialVersionUID = 1L;

					@Override
					public boolean isJava2DSwingPresentation() {
						return true;
					};	
				};
				stackChart.update();
			} catch(Exception e){
				ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
			}
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected Set getDataRelevantProperties() {
		return dataProperties;
	}

}
