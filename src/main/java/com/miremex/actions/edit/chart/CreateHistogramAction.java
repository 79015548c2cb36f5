/*
 * Builds a histogram chart in a container from the chosen histogram data items, one series
 * expression per item. createChart makes the chart element, then asks getExpression for each item
 * and adds every non-null result. getExpression names the series after the data item, fills its
 * expression text by formatting that name through expressionFormat, and draws on the shared
 * colorId sequence so that consecutive series get successive colours.
 */
package com.miremex.actions.edit.chart;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;
import com.miremex.util.IdGenerator;

public class CreateHistogramAction
        extends AbstractCreateChartAction<Histogram, HistogramData, HistogramExpression> {

    public CreateHistogramAction(FigureCanvasViewer viewer, HistogramData[] elements, String label) {
        super(viewer, elements, label);
        setImageDescriptor(imageManager.findImage("icons/etool16/BarChart_edit.gif"));
    }

    public CreateHistogramAction(FigureCanvasViewer viewer, HistogramData[] elements, String text,
                                 String rid) {
        super(viewer, elements, text, rid);
        setImageDescriptor(imageManager.findImage("icons/etool16/BarChart_edit.gif"));
    }

    @Override
    protected Histogram createChart(AbstractContainerElement container) {
        Histogram ch = ElementCreator.createElement(Histogram.class, container);
        for (HistogramData hd : elements) {
            // if failed to generate, skip this element
            HistogramExpression HistogramExpr = getExpression(hd);
            if(HistogramExpr != null)
            ch.addHistogramDataExpression(HistogramExpr);
            // This runs once per item, so the chart ends up with the auto-update flag of the last
            // item in elements.
            ch.setAutoUpdate(hd.isAutoUpdate());
        }
        return ch;
    }

    @Override
    protected HistogramExpression getExpression(HistogramData table) {
        // colorId is a running field: each assignment derives a new value from the current one and
        // stores it back. This line plus the five colour arguments advance it six times per
        // series, and the next call continues from where this one stopped.
        colorId = ColorTools.getPredefinedColor(colorId);
        HistogramExpression g = new HistogramExpression(table.getName(), table.getName(),
                colorId = ColorTools.getPredefinedColor(colorId),
                colorId = ColorTools.getPredefinedColor(colorId),
                colorId = ColorTools.getPredefinedColor(colorId),
                colorId = ColorTools.getPredefinedColor(colorId),
                colorId = ColorTools.getPredefinedColor(colorId));
        g.setId(IdGenerator.getId());
        g.setName(table.getName());
        g.setExpression(String.format(expressionFormat, table.getName()));
        return g;
    }

}
