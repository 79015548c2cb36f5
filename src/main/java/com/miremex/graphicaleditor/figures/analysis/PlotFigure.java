/*
 * Shows an editor preview of a line plot. The chart model's settings become an engine Plot that is
 * filled with synthetic curves rather than evaluated data. createShapeData builds one 25-point
 * data set per dataset expression, plus matching appearances and titles. createShape parses the
 * scale bounds and passes those lists to the Plot constructor, so the lists must already be filled
 * when createShape runs. When a Plot already exists, createShapeData clears it and adds the new
 * sets to it directly.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart2DPlot;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.Plot;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Set;

public class PlotFigure extends AbstractChartFigure {

	/**
	 * Model property names whose change alters the plotted series or their look;
	 * getDataRelevantProperties returns this set.
	 */
	private static final Set<String> dataProperties = Utilities.createHashSet(
			"Abstract Plot Data Item Added",
			"Abstract Plot Data Item Removed",
			"Draw Line",
			"Item Expression", 
			"Interpolation", 
			"Item Line Width", 
			"Item Point Style", 
			"Item Color", 
			"Item Title"					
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
			"Chart Horizontal Scale Type", 
			"Chart Horizontal Scale From Code", 
			"Chart Horizontal Scale To Code",
			"Chart Vertical Scale Type", 
			"Chart Vertical Scale From Code", 
			"Chart Vertical Scale To Code", 
			"Labels Horizontal Position", 
			"Labels Vertical Position", 
			"Chart Area Grid Color", 
			"Labels Text Color", 
			"Draw Line", 
			"Interpolation");
	
	static {
		// Makes the relevant set a superset of the data set; names present in both, such as Draw
		// Line and Interpolation, are held once because it is a set.
		relevantProperties.addAll(dataProperties);
	}
	
	private Plot plot;
	private ArrayList<DataSet> dataSets;
	private ArrayList<Chart2DPlot.Appearance> appearances;
	private ArrayList<String> titles;
	
	/**
	 * Cached synthetic coordinates stored as x,y pairs, 2*pointCount doubles per series, so series
	 * i starts at index i*50.
	 */
	private double[] points;
	private final static int pointCount = 25;
	
	/**
	 * Axis bounds parsed in createShape; createShapeData scales the synthetic curves by them, so
	 * curves generated before createShape see the 0 to 100 defaults.
	 */
	double horScaleFrom = 0;
	double horScaleTo = 100;
	double verScaleFrom = 0;
	double verScaleTo = 100;
	
	public PlotFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.Plot chart) {
		super(chart);
	}
	
	@Override
	protected Plot getShape() {
		return plot;
	}

	@Override
	protected void createShapeData() {
		com.miremex.objectmodel.elements.graphical.analysis.charts.Plot chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.Plot) this.chart;
		
		if(plot != null){
			plot.removeAll();
		}
		
		int pointCount = PlotFigure.pointCount;
		int size = chart.getDatasetExpressions().size();
		// Points are regenerated only when the series count changes, so existing series keep their
		// shapes across edits of color, width or title, and also across scale changes.
		boolean rebuild = points == null || points.length != 2*pointCount*size;
		if(rebuild) points = new double[2*pointCount*size]; 
		dataSets = new ArrayList<DataSet>();
		appearances = new ArrayList<Chart2DPlot.Appearance>();
		titles = new ArrayList<String>();
		
		int i = 0;
		for(PlotExpression pe : chart.getDatasetExpressions()){
			DataSet ds = new DataSet(pointCount);
			for(int j = 0; j < pointCount; j++){
				// Index of pair j of series i: for i = 1 and j = 3 it is 1*50 + 6 = 56.
				int p = i*2*pointCount+j*2;
				if(rebuild){
					// Each series is a Lissajous-like curve, with x covering one full turn of 2*PI
					// over the 25 points and shifted by 0.3 per series. For series 0, b = 0.625
					// and d = 0.96, so x values reach horScaleFrom plus or minus 96% of the
					// horizontal range.
					double x = j*2*Math.PI/(pointCount-1)+(0.3*i+0.5);
					double b = (i+2.)/3.2;
					double c = 1.1;
					double d = 9.6/(10+i);
					points[p] = horScaleFrom+d*(horScaleTo-horScaleFrom)*Math.cos(b*x);
					points[p+1] = verScaleFrom + d*(verScaleTo-verScaleFrom)*Math.sin(c*x);
				}
				ds.add(points[p], points[p+1]);
			}
			i++;
			// Kept for the constructor in createShape; the in-place path below passes the same
			// values to addDataSet one by one.
			Chart2DPlot.Appearance appearance = new Chart2DPlot.Appearance(
				Utilities.createAWTColor(pe.getColor()),				
				chart.isDrawLine(), 
				chart.getInterpolation().getEngineObject(),
				pe.getLineWidth(),
				pe.getPointStyle().getEngineObject()
			);
			dataSets.add(ds);
			appearances.add(appearance);
			titles.add(pe.getTitle());
			if(plot != null){
				plot.addDataSet(
					ds, 
					pe.getTitle(),
					Utilities.createAWTColor(pe.getColor()),
					chart.isDrawLine(),
					chart.getInterpolation().getEngineObject(),
					pe.getLineWidth(),
					pe.getPointStyle().getEngineObject()
				);
			}
		}
		// Redraws the existing plot once, after all series are added.
		if(plot != null) plot.update();
	}
	
	@Override
	protected void createShape() {
		com.miremex.objectmodel.elements.graphical.analysis.charts.Plot chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.Plot) this.chart;
		
		// A From bound that does not parse as a number keeps its previous value. A To bound falls
		// back to its From bound plus 100, so From 20 gives 20 to 120.
		try{
			verScaleFrom = Double.valueOf(chart.getVerScaleFromExpression());
		}catch (NumberFormatException e){
		}
		verScaleTo = verScaleFrom + 100;
		try{
			verScaleTo = Double.valueOf(chart.getVerScaleToExpression());
		}catch (NumberFormatException e){
		}
		
		try{
			horScaleFrom = Double.valueOf(chart.getHorScaleFromExpression());
		}catch (NumberFormatException e){
		}
		horScaleTo = horScaleFrom + 100;
		try{
			horScaleTo = Double.valueOf(chart.getHorScaleToExpression());
		}catch (NumberFormatException e){
		}
		
		
		try{
		// The legend size is 0 when the legend is hidden. The anonymous subclass answers true to
		// isJava2DSwingPresentation. If construction throws, the error is logged and plot keeps
		// its earlier value, possibly null.
		plot = new Plot(
			null, true,
			0, 0, 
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
			
			chart.getHorScaleType().getEngineObject(), 
			horScaleFrom, 
			horScaleTo,
			chart.getVerScaleType().getEngineObject(), 
			verScaleFrom, 
			verScaleTo, 
			chart.getLabels().getHorLabelsPosition().getEngineObject(),
			chart.getLabels().getVerLabelsPosition().getEngineObject(), 
			Utilities.createAWTColor(chart.getChartArea().getGridColor()),
			Utilities.createAWTColor(chart.getLabels().getTextColor()), 
		
			dataSets,
			titles,
			appearances 
			){
			
				private static final long serialVersionUID = 1L;

				@Override
				public boolean isJava2DSwingPresentation() {
					return true;
				};
			};
			plot.update();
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
