/*
 * Extends the generic editor for charts with one legend handle and four chart-area resize handles.
 * It also builds the legend and chart-area operations that those handles request. The editable is
 * cast to EditableChart once in the constructor, and every chart handle and operation shares that
 * reference.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.handles.ChartLegendHandle;
import com.miremex.graphicaleditor.handles.resize.ChartAreaResizeHandle;
import com.miremex.graphicaleditor.operations.ChartLegendEditOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.resize.ChartAreaResizeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;

public class ChartEditor extends GenericEditor {

    private EditableChart chart;

    public ChartEditor(AbstractModelElement model, IEditable element) {
        super(model, element);
        // Fails with ClassCastException at construction if the editable is not an EditableChart.
        chart = (EditableChart)element;
    }

    protected void createHandles() {
        // The inherited handles stay, and the chart-specific ones are appended after them.
        super.createHandles();
        handles.add(new ChartLegendHandle(chart));
        handles.add(new ChartAreaResizeHandle(chart, 0));
        handles.add(new ChartAreaResizeHandle(chart, 1));
        handles.add(new ChartAreaResizeHandle(chart, 2));
        handles.add(new ChartAreaResizeHandle(chart, 3));
    }

    public <T extends IOperation> T createOperation(Class<T> operationClass) {
        // Classes are compared by identity, so a subclass of either operation is not matched here
        // and falls through to the generic factory.
        if (operationClass == ChartAreaResizeOperation.class) return (T)new ChartAreaResizeOperation(chart);
        if (operationClass == ChartLegendEditOperation.class) return (T)new ChartLegendEditOperation(chart);
        return super.createOperation(operationClass);
    }
}
