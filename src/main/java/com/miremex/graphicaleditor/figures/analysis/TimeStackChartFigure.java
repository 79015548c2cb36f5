/*
 * Builds the editor preview of a time stack chart: non-negative sample series shaped like decaying
 * sine waves are generated and handed to the engine TimeStackChart, drawn with the model chart's
 * layout, colors, upper scale and labels. createShapeData fills parallel data set, color and title
 * lists from a cached coordinate buffer and replaces the series of a chart that already exists.
 * createShape parses the upper bound and time window expressions, then builds the chart from those
 * lists.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.TimeStackChart;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TimeStackChartFigure extends AbstractChartFigure {
    /**
     * Names of model properties tied to the stacked series; merged into relevantProperties by the
     * static block.
     */
    private static final Set dataRelevantProperties = Utilities.createHashSet(
                                                                new String[] {
        "Dataset Expression Added",
        "Dataset Expression Removed",
        "Item Expression",
        "Item Color",
        "Item Title"});

    /**
     * Unlike the time plot there is no lower-scale entry, as this chart's constructor takes only
     * an upper vertical bound.
     */
    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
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
        "Chart Vertical Scale Type",
        "Chart Vertical Scale To Code",
        "Labels Horizontal Position",
        "Labels Vertical Position",
        "Chart Area Grid Color",
        "Labels Text Color",
        "Label Format"
        });

    static {
        relevantProperties.addAll(dataRelevantProperties);
    }

    private TimeStackChart stackChart;

    private ArrayList<DataSet> dataSets;
    private ArrayList<Color> colors;
    private ArrayList<String> titles;
    /**
     * Cached sample coordinates as x,y pairs, series s point j at s * 2 * pointCount + 2 * j; with
     * 25 points, series 1 point 0 starts at index 50.
     */
    private double[] points;

    private final static int pointCount = 25;
    double verScaleTo = 100;
    double timeWindow = 60;

    public TimeStackChartFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart chart) {
        super(chart);
    }

    protected TimeStackChart getShape() {
        return stackChart;
    }

    protected void createShapeData() {
        com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart chart =
            (com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart) this.chart;

        // Clearing the existing chart keeps the series added below from piling onto the old ones.
        if(stackChart != null)
        {
            stackChart.removeAll();
        }

        // Samples are regenerated only when the series count changes the required size; with 4
        // series that is 200 values.
        boolean repopulate = points == null || points.length != pointCount * chart.getDatasetExpressions().size() * 2;

        if(repopulate)
            points = new double[2 * pointCount * chart.getDatasetExpressions().size()];

        dataSets = new ArrayList<>();
        colors = new ArrayList<>();
        titles = new ArrayList<>();

        // With 25 points and a window of 60, dx = 59.4 / 24 = 2.475, covering 99% of the window.
        double dx = timeWindow * 0.99 / (pointCount - 1);
        
        int seriesIndex = 0;
        for(ColoredExpression expression : (List<ColoredExpression>) (List) chart.getDatasetExpressions())
        {
            DataSet dataSet = new DataSet(pointCount);

            for(int j = 0; j < pointCount; j++)
            {
                int index = seriesIndex * 2 * pointCount + j * 2;
                if(repopulate)
                {
                	double x = j * dx;
                	// Same per-series frequency, amplitude, sign and phase shift as the time plot
                	// preview: series 0 has frq 8.5 and amp 1, odd series flip sign.
                	double frq = 5 * (1.2 / (seriesIndex + 1.2) + 0.7);
                	double amp = 10. / (seriesIndex + 10);
                	double sgn = 1 - 2 * (seriesIndex % 2);
                	double benchmark = 0.2 * timeWindow * seriesIndex;
                	double k = 1.05;
                	double exp = k / Math.exp(0.6 * x / timeWindow);

                	// Lower bound is fixed at 0 since this chart has no lower scale expression;
                	// the 1.5 offset raises the baseline, so series 0 at x = 0 gives y = 1.5
                	// because sin(0) = 0.
                	double verScaleFrom = 0;
                	double y = verScaleFrom + 1.5 +
                			   exp * amp * sgn * (verScaleTo - verScaleFrom) *
                			   Math.sin(frq * (x + benchmark) / timeWindow);

                	this.points[index] = x;
                	// Stacked values are kept non-negative by taking the absolute value.
                	this.points[index + 1] = Math.abs(y);
                }

                dataSet.add(this.points[index],this.points[index + 1]);
            }

            seriesIndex++;
            // Data set, color and title share a list position, forming the parallel lists the
            // constructor in createShape reads.
            dataSets.add(dataSet);
            colors.add(Utilities.createAWTColor(expression.getColor()));
            titles.add(expression.getTitle());

            // An existing chart does not see the lists, so each series is added to it directly.
            if(stackChart != null)
                stackChart.addDataSet(dataSet, expression.getTitle(), Utilities.createAWTColor(expression.getColor()));
        }

        if(stackChart != null)
            stackChart.update();
    }

    protected void createShape() {

        com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart chart =
            (com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart) this.chart;


        try {
            // Unparseable expressions leave the previous value, initially 100 for the top and 60
            // for the window.
            verScaleTo = Double.valueOf(chart.getVerScaleToExpression());
        }
        catch (NumberFormatException ignored) {
        }

        try {
            timeWindow = Double.valueOf(chart.getTimeWindowExpression());
        }
        catch (NumberFormatException ignored) {
        }

        try {
            // Built from the lists filled by createShapeData, which must have run first; a hidden
            // legend is passed as size 0.
            stackChart = new TimeStackChart(null, true, 0, 0, chart.getWidth(), chart.getHeight(), Utilities.createAWTColor(chart.getBackgroundColor()),
                                     Utilities.createAWTColor(chart.getBorderColor()), chart.getChartArea().getXOffset(), chart.getChartArea()
                                     .getYOffset(), chart.getChartArea().getWidth(), chart.getChartArea().getHeight(), Utilities.createAWTColor(chart
                                     .getChartArea().getBackgroundColor()), Utilities.createAWTColor(chart.getChartArea().getBorderColor()),
                                     Utilities.createAWTColor(chart.getLegend().getTextColor()), chart.isShowLegend() ? chart.getLegend()
                                     .getSize() : 0, chart.getLegend().getPlace().getEngineObject(), timeWindow,
                                     Chart.WINDOW_MOVES_WITH_DATA, ModelUtilities.getDateFormatPattern(chart.getLabelFormat()),
                                     chart.getVerScaleType().getEngineObject(), verScaleTo, chart.getLabels()
                                     .getHorLabelsPosition().getEngineObject(), chart.getLabels().getVerLabelsPosition().getEngineObject(),
                                     Utilities.createAWTColor(chart.getChartArea().getGridColor()),
                                     Utilities.createAWTColor(chart.getLabels().getTextColor()), dataSets, titles, colors) {
                private static final long serialVersionUID = 1L;

                public boolean isJava2DSwingPresentation() {
                    return true;
                }
            };
            
            setupChartForDateFormatting(stackChart, chart);

            stackChart.update();
        }
        catch (Exception e) {
            // Failures are logged; if the constructor threw, stackChart keeps its earlier value.
            ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
        }

    }

    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    protected Set getDataRelevantProperties() {
        return dataRelevantProperties;
    }

}
