/*
 * Builds an editor preview of a time color chart, in which each dataset expression becomes a line
 * whose synthetic values step through the color condition bands. createShapeData builds k+2 points
 * per line and reads the condition colors and the default color. createShape turns each condition
 * into a LESS threshold spread evenly over valueRange and passes everything to the TimeColorChart
 * constructor. Because the colors are fixed into the engine mappings when the chart is built,
 * createShapeData compares them with the existing chart. It rebuilds the chart through createShape
 * when they differ, and otherwise only calls update.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.ColorMappingOperator;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.TimeColorChart;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class TimeColorChartFigure extends AbstractChartFigure {

	/**
	 * Names of model changes that affect lines or color conditions; the static block below also
	 * merges all of them into relevantProperties.
	 */
	private static final Set<String> dataProperties = Utilities.createHashSet(
		"Dataset Expression Added", 
		"Dataset Expression Removed",
		"Colored Condition Expression Added",
		"Colored Condition Expression Removed",
		"Colored Condition Expression Inserted",  
		"Item Expression", 
		"Item Color",
		"Item Title",
		"DEFAULT_COLOR"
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
		"Time Window Expression Code", 
		"Bars Relative Width", 
		"Labels Horizontal Position", 
		"Chart Area Grid Color", 
		"Labels Text Color",
		"Label Format"
	);
	
	static {
		relevantProperties.addAll(dataProperties);
	}
	
	private TimeColorChart timeColorChart;
	
	private List<DataSet> dataSets;
	
	private Color defaultColor;
	private  List<Color> mappingColors;
	private List<String> titles;
	
	/**
	 * Cached (time, value) pairs, 2*k1 doubles per line, regenerated only when the array length
	 * 2*k1*n changes.
	 */
	private double[] values;

	/**
	 * valueRange is the span that the thresholds divide. timeWindow starts at 60, is replaced in
	 * createShape when the model's text parses, and sets the spacing of the synthetic times.
	 */
	double valueRange = 100;
	double timeWindow = 60;
	
	public TimeColorChartFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart chart) {
		super(chart);
	}
	
	@Override
	protected TimeColorChart getShape() {
		return timeColorChart;
	}

	@Override
	protected void createShapeData() {
		com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart chart = 
			(com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart) this.chart;
		int k = chart.getColorConditionExpressions().size(); // количество цветовых условий
		int k1 = k + 2;	// граничные данные. с запасом
		int n = chart.getDatasetExpressions().size(); //количество линий
		
		if(timeColorChart != null) timeColorChart.removeAll();
		boolean rebuild = values == null || values.length != 2*k1*n;
		if(rebuild) values = new double[2*k1*n];
		dataSets = new ArrayList<DataSet>(n);
		titles = new ArrayList<String>();
		
		int i = 0;
		for(ColoredExpression pe : chart.getDatasetExpressions()){
			DataSet ds = new DataSet(k1);
			double t = 0;
			for(int j = 0; j < k1; j++){
				int p = i*2*k1+j*2;
				if(rebuild){
					values[p] = t;
					// Values sit in the middle of successive bands. With k = 3 and valueRange 100,
					// the five points get 16.7, 50, 83.3, 116.7 and 150, so the last two lie above
					// the highest threshold of 100.
					values[p+1] = (j+0.5)*valueRange/k;
					t += timeWindow/k1*2.5/(i+2);
				}
				ds.add(values[p], values[p+1]);
			}
			i++;
			dataSets.add(ds);
			titles.add(pe.getTitle());
			if(timeColorChart != null) timeColorChart.addDataSet(ds, pe.getTitle());
		}
		
		// Colors are read in the same order createShape uses to build the mappings, so index i
		// here matches mapping i.
		mappingColors = new ArrayList<Color>(k);
		for(ColorMapping cm : chart.getColorConditionExpressions()){
			mappingColors.add(Utilities.createAWTColor(cm.getColor()));
		}
		defaultColor = Utilities.createAWTColor(chart.getDefaultColor());
		if(timeColorChart != null) {
			// A rebuild replaces timeColorChart with a new chart built from the lists just filled.
			// Otherwise the existing chart, already refilled above, is only redrawn.
			if (needsShapeRebuild()) createShape(); else timeColorChart.update();
		}
	}

	/**
	 * Reports whether the existing chart's default color or mapping colors differ from those just
	 * read from the model. It needs a non-null timeColorChart and a filled mappingColors, both
	 * guaranteed at its only call site in createShapeData.
	 */
	private boolean needsShapeRebuild() {
		int mappingsCount = timeColorChart.getColorMappingsCount();
		// the mappings are only compared when neither their count nor the default color has changed
		if (mappingColors.size() != mappingsCount
				|| !Objects.equals(defaultColor, timeColorChart.getDefaultColor())) {
			return true;
		}

		// Colors are compared pairwise by index. Thresholds need no check, because they depend
		// only on the mapping count compared above.
		for (int i = 0; i < mappingsCount; i++) {
			if (!Objects.equals(timeColorChart.getColorMapping(i).getColor(), mappingColors.get(i))) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void createShape() {
		com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart chart = 
			(com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart) this.chart;

		// When the time window text is not a number, the previous value is kept, which is
		// initially 60.
		try{
			timeWindow = Double.valueOf(chart.getTimeWindowExpression());
		}catch (NumberFormatException e){
			
		}
		try{
			com.miremex.engine.analysis.ColorMapping[] colorMappings = new com.miremex.engine.analysis.ColorMapping[chart.getColorConditionExpressions().size()];
			
			int i = 0;
			for(com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping cm : chart.getColorConditionExpressions()){
				// Thresholds split valueRange evenly: with four conditions they are 25, 50, 75 and
				// 100.
				colorMappings[i] = new com.miremex.engine.analysis.ColorMapping(
					ColorMappingOperator.LESS, 
					(i+1)*valueRange/colorMappings.length, 
					Utilities.createAWTColor(cm.getColor())
				);
				i++;
			}
			
			// dataSets, titles and defaultColor come from createShapeData and must be filled
			// before this call. If the constructor throws, the error is logged and the previous
			// chart, possibly null, stays in place.
			timeColorChart = new TimeColorChart(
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
				
				timeWindow, 
				Chart.WINDOW_MOVES_WITH_DATA, 
				ModelUtilities.getDateFormatPattern(chart.getLabelFormat()),
				chart.getBars().getRelativeWidth(),
				chart.getLabels().getHorLabelsPosition().getEngineObject(),
				Utilities.createAWTColor(chart.getChartArea().getGridColor()),
				Utilities.createAWTColor(chart.getLabels().getTextColor()), 
			
				dataSets,
				titles,
				defaultColor,
				colorMappings
				){
					private static final long serialVersionUID = 1L;

					@Override
					public boolean isJava2DSwingPresentation() {
						return true;
					};	
					
					@Override
					public int getColorMappingsCount() {
						return super.getColorMappingsCount();
					}
					
					@Override
					public com.miremex.engine.analysis.ColorMapping getColorMapping(int i) {
						return super.getColorMapping(i);
					}
				};
				setupChartForDateFormatting(timeColorChart, chart);
				timeColorChart.update();
		} catch(Exception e){
			ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
		}
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected Set<String> getDataRelevantProperties() {
		return dataProperties;
	}
}
