package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.DataItem;
import com.miremex.engine.analysis.PieChart;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.util.ErrorHandlingUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PieChartFigure extends AbstractChartFigure {

    /**
     * Property names whose change alters the slice list or a slice's title, color or expression.
     */
    private final static Set dataRelevantProperties = Utilities.createHashSet(
            "Ordinary Chart Data Item Added",
            "Ordinary Chart Data Item Removed",
            "Item Title",
            "Item Color",
            "Item Expression");

	private final static Set<String> relevantProperties = Utilities.createHashSet(
			"x", "y", "Width", "Height",
			"Abstract Chart Background Color", "Abstract Chart Border Color",
			"Chart Area X Offset", "Chart Area Y Offset", "Chart Area Width", "Chart Area Height",
			"Chart Area Background Color", "Chart Area Border Color",
			"Legend Text Color", "Legend Size", "Legend Place", "Show Legend");

    static {
        // Makes relevantProperties the union of layout and data names, so getRelevantProperties
        // covers every name that affects this figure.
        relevantProperties.addAll(dataRelevantProperties);
    }

    public PieChartFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart shapeComposite) {
        super(shapeComposite);
    }

    PieChart shape;

    ArrayList<DataItem> dataItems;
    ArrayList<Color> colors;
    ArrayList<String> titles;

    private double[] values;
    /**
     * Bounds for the preview slice values.
     */
    double rangeMin = 0;
    double rangeMax = 100;

    @Override
    protected PieChart getShape() {
        return shape;
    }

    @Override
    protected void createShapeData() {
        final com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart chart =
                (com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart) this.chart;

        if (shape != null) {
            shape.removeAll();
        }

        boolean calculateValues = true;

        // Cached slice values are reused while the item count is unchanged, so the preview keeps
        // the same proportions across rebuilds.
        if (values != null && values.length == chart.getDataItems().size()) {
            calculateValues = false;
        }
        if (calculateValues) {
            values = new double[chart.getDataItems().size()];
        }

        dataItems = new ArrayList<DataItem>(chart.getDataItems().size());
        titles = new ArrayList<String>(chart.getDataItems().size());
        colors = new ArrayList<Color>(chart.getDataItems().size());

        int expressionIndex = 0;
        for (com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem dataItem : (List<com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem>) (List) chart.getDataItems()) {
            if (calculateValues) {
                // Slice k gets rangeMin + (rangeMax - rangeMin) / (k + 2). With 0..100 the slices
                // are 50, 33.3, 25 and so on.
                values[expressionIndex] = rangeMin + (rangeMax - rangeMin) / (expressionIndex + 2);
            }

            com.miremex.engine.analysis.DataItem dataItem1 = new DataItem();
            // The post-increment advances the slice index here, after the value is read.
            dataItem1.setValue(values[expressionIndex++]);
            dataItems.add(dataItem1);
            titles.add(dataItem.getTitle());
            colors.add(Utilities.createAWTColor(dataItem.getColor()));


            // Slices go straight into an existing shape. On the first build they reach it only
            // through the lists.
            if (shape != null) {
                shape.addDataItem(
                        dataItem1,
                        dataItem.getTitle(),
                        Utilities.createAWTColor(dataItem.getColor())
                );
            }
        }

        if (shape != null) {
            shape.update();
        }
    }


    @Override
    protected void createShape() {
        // Passes the lists from createShapeData. If that has not run yet, they are still null.
        final com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart chart =
                (com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart) this.chart;

        try {
            shape = new PieChart(
                    null,
                    true,
                    0, 0,
                    chart.getWidth(), chart.getHeight(),
                    Utilities.createAWTColor(chart.getBackgroundColor()),
                    Utilities.createAWTColor(chart.getBorderColor()),
                    chart.getChartArea().getXOffset(),
                    chart.getChartArea().getYOffset(),
                    chart.getChartArea().getWidth(),
                    chart.getChartArea().getHeight(),
                    Utilities.createAWTColor(chart.getChartArea().getBackgroundColor()),
                    Utilities.createAWTColor(chart.getChartArea().getBorderColor()),
                    Utilities.createAWTColor(chart.getLegend().getTextColor()),
                    chart.isShowLegend() ? chart.getLegend().getSize() : 0,
                    chart.getLegend().getPlace().getEngineObject(),
                    dataItems,
                    titles,
                    colors
            ) {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean isJava2DSwingPresentation() {
                    return true;
                }
            };
            shape.update();
        } catch (Exception e) {
            ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
        }
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    protected Set getDataRelevantProperties() {
        return dataRelevantProperties;
    }

}
