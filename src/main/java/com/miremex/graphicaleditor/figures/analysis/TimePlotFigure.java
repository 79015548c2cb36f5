/*
 * Builds the editor preview of a time plot: sample series shaped like decaying sine waves are
 * generated and handed to the engine TimePlot, which is drawn with the model chart's layout,
 * colors, scale and labels. createShapeData fills parallel data set, title and appearance lists
 * from a cached coordinate buffer, and replaces the series of a plot that already exists.
 * createShape parses the scale and time window expressions and builds the plot from those lists.
 * The two getters return the model property names this figure lists, the smaller set naming those
 * tied to series data.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.Chart2DPlot;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.TimePlot;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TimePlotFigure extends AbstractChartFigure {
    /**
     * Names of model properties tied to the series data; the static block below also copies them
     * into relevantProperties.
     */
    private static final Set dataRelevantProperties = Utilities.createHashSet(
                                                                new String[] {
        "Abstract Plot Data Item Added",
        "Abstract Plot Data Item Removed",
        "Draw Line",
        "Fill Area Under Line",
        "Item Expression",
        "Interpolation",
        "Item Line Width",
        "Item Point Style",
        "Item Color",
        "Item Title"});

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
        "Chart Vertical Scale From Code",
        "Chart Vertical Scale To Code",
        "Labels Horizontal Position",
        "Labels Vertical Position",
        "Chart Area Grid Color",
        "Labels Text Color",
        "Label Format",
        "Draw Line",
        "Fill Area Under Line",
        "Interpolation"});

    static {
        // Static initializers run in textual order, so both sets exist here; shared names such as
        // Draw Line collapse into one entry.
        relevantProperties.addAll(dataRelevantProperties);
    }

    private TimePlot plot;

    private ArrayList<DataSet> dataSets;
    private ArrayList<Chart2DPlot.Appearance> appearances;
    private ArrayList<String> titles;
    /**
     * Cached sample coordinates, stored as x,y pairs series by series: series s, point j sits at s
     * * 2 * pointCount + 2 * j.
     */
    private double[] points;

    private final static int pointCount = 30;
    double verScaleFrom = 0;
    double verScaleTo = 100;
    double timeWindow = 60;
    
    public TimePlotFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot chart) {
        super(chart);
    }

    protected TimePlot getShape(){
        return plot;
    }

    protected void createShapeData() {
        com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot chart =
            (com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot) this.chart;

        // Emptying the existing plot first makes the series added below replace the old ones
        // rather than being appended to them.
        if(plot != null)
        {
            plot.removeAll();
        }

        int plotCount = chart.getDatasetExpressions().size();

        // The cache is rebuilt only when its size stops matching 2 * pointCount * series count
        // (180 values for 3 series); otherwise earlier samples are reused.
        boolean repopulate = points == null || points.length != pointCount * 2 * plotCount;

        if(repopulate)
            points = new double[2 * pointCount * plotCount];

        dataSets = new ArrayList<>();
        appearances = new ArrayList<>();
        titles = new ArrayList<>();

        // Spacing so that 30 points span 99% of the window: with a window of 60, dx = 59.4 / 29 ≈
        // 2.05 and the last x is 59.4.
        double dx = timeWindow * 0.99 / (pointCount - 1);

        int seriesIndex = 0;
        for(PlotExpression expression : (List<PlotExpression>) (List) chart.getDatasetExpressions())
        {
            DataSet dataSet = new DataSet(pointCount);

            for(int j = 0; j < pointCount; j++)
            {
                int index = seriesIndex * 2 * pointCount + j * 2;
                if(repopulate)
                {
                    double x = j * dx;
                    // Each series gets its own shape: series 0 has frq = 5 * (1 + 0.7) = 8.5, amp
                    // = 1, sgn = +1 and no shift; series 1 has frq ≈ 6.23, amp ≈ 0.91, sgn = -1.
                    double frq = 5 * (1.2 / (seriesIndex + 1.2) + 0.7);
                    double amp = 10. / (seriesIndex + 10);
                    double sgn = 1 - 2 * (seriesIndex % 2);
                    double benchmark = 0.2 * timeWindow * seriesIndex;
                    double k = 1.05;
                    // Decay factor falls from 1.05 at x = 0 to about 0.58 at x = 59.4 with a
                    // window of 60, so the wave shrinks toward the right.
                    double exp = k / Math.exp(0.6 * x / timeWindow);
                    // The wave oscillates around verScaleFrom, scaled by the full range verScaleTo
                    // - verScaleFrom; for series 0 at x = 0 it equals verScaleFrom since sin(0) =
                    // 0.
                    double y = verScaleFrom + exp * amp * sgn * (verScaleTo - verScaleFrom) * Math.sin(frq * (x + benchmark) / timeWindow);

                    this.points[index] = x;
                    this.points[index + 1] = y;
                }

                dataSet.add(this.points[index],this.points[index + 1]);
            }

            seriesIndex++;

            // Appearance, title and data set share a list position, so createShape can pass them
            // as parallel lists to the engine constructor.
            Chart2DPlot.Appearance appearance = new Chart2DPlot.Appearance(Utilities.createAWTColor(expression.getColor()), chart.isDrawLine(),
                    chart.isFillAreaUnderLine(), chart.getInterpolation().getEngineObject(), expression.getLineWidth(),
                    expression.getPointStyle().getEngineObject());

            dataSets.add(dataSet);
            titles.add(expression.getTitle());
            appearances.add(appearance);

            if(plot != null)
                plot.addDataSet(dataSet, expression.getTitle(), Utilities.createAWTColor(expression.getColor()), chart.isDrawLine(), chart
                        .isFillAreaUnderLine(), chart.getInterpolation().getEngineObject(), expression.getLineWidth(), expression
                        .getPointStyle().getEngineObject());
        }

        if(plot != null)
            plot.update();
    }

    protected void createShape() {
        com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot chart =
                (com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot) this.chart;

        try {
            // A value that does not parse leaves the field as it was: the default, or the value
            // from an earlier call.
            verScaleFrom = Double.valueOf(chart.getVerScaleFromExpression());
        }
        catch (NumberFormatException ignored) {
        }

        // The default upper bound sits 100 above the lower one, so a lower bound of 20 with an
        // unparseable upper expression gives 20 to 120.
        verScaleTo = verScaleFrom + 100;

        try {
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
            // The plot is built from the lists filled by createShapeData, so that must have run
            // first; a hidden legend is passed as size 0.
            plot = new TimePlot(null, true, 0, 0, chart.getWidth(), chart.getHeight(), Utilities.createAWTColor(chart.getBackgroundColor()),
                    Utilities.createAWTColor(chart.getBorderColor()), chart.getChartArea().getXOffset(), chart.getChartArea()
                            .getYOffset(), chart.getChartArea().getWidth(), chart.getChartArea().getHeight(), Utilities.createAWTColor(chart
                            .getChartArea().getBackgroundColor()), Utilities.createAWTColor(chart.getChartArea().getBorderColor()),
                    Utilities.createAWTColor(chart.getLegend().getTextColor()), chart.isShowLegend() ? chart.getLegend()
                            .getSize() : 0, chart.getLegend().getPlace().getEngineObject(), timeWindow,
                    Chart.WINDOW_MOVES_WITH_DATA, ModelUtilities.getDateFormatPattern(chart.getLabelFormat()),
                    chart.getVerScaleType().getEngineObject(), verScaleFrom, verScaleTo, chart.getLabels()
                            .getHorLabelsPosition().getEngineObject(), chart.getLabels().getVerLabelsPosition().getEngineObject(),
                    Utilities.createAWTColor(chart.getChartArea().getGridColor()),
                    Utilities.createAWTColor(chart.getLabels().getTextColor()), dataSets, titles, appearances) {
                private static final long serialVersionUID = 1L;

                public boolean isJava2DSwingPresentation() {
                    return true;
                }
            };

            setupChartForDateFormatting(plot, chart);

            plot.update();
        }
        catch (Exception e) {
            ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
        }
    }

    public Set<String> getRelevantProperties(){
        return relevantProperties;
    }

    protected Set getDataRelevantProperties() {
        return dataRelevantProperties;
    }

}
