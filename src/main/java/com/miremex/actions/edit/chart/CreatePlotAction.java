/*
 * Builds a plot chart in a container with one dataset expression per selected data set.
 * createChart creates the plot element, adds each non-null expression from getExpression, then
 * turns auto-update off for the whole chart. getExpression labels the series with the data set
 * name, formats that name through expressionFormat for the expression text, and takes the next
 * colour from the shared colorId.
 */
package com.miremex.actions.edit.chart;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;
import com.miremex.util.IdGenerator;

public class CreatePlotAction
        extends AbstractCreateChartAction<Plot, DataSet, PlotExpression> {

    public CreatePlotAction(FigureCanvasViewer viewer, DataSet[] elements, String label) {
        super(viewer, elements, label);
        setImageDescriptor(imageManager.findImage("icons/etool16/TimePlot_edit.gif"));
    }

    public CreatePlotAction(FigureCanvasViewer viewer, DataSet[] elements, String text,
                            String rid) {
        super(viewer, elements, text, rid);
        setImageDescriptor(imageManager.findImage("icons/etool16/TimePlot_edit.gif"));
    }

    @Override
    protected Plot createChart(AbstractContainerElement container) {
        Plot ch = ElementCreator.createElement(Plot.class, container);
        for (DataSet dataSet : elements) {
            // if failed to generate, skip this element
            PlotExpression expr = getExpression(dataSet);
            if(expr != null)
            ch.addDatasetExpression(expr);
        }
        
        // This is set once after the loop, so auto-update is off no matter which data sets were
        // added.
        ch.setAutoUpdate(false);
        return ch;
    }

    @Override
    protected PlotExpression getExpression(DataSet dataSet) {
        // Storing the advanced id back in colorId makes each later series in this chart pick the
        // next predefined colour.
        colorId = ColorTools.getPredefinedColor(colorId);
        PlotExpression g = new PlotExpression(dataSet.getName(), 
                String.format(expressionFormat, dataSet.getName()), "", "", colorId);
        g.setId(IdGenerator.getId());
        g.setExpression2(false);
        return g;
    }

}
