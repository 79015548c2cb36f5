/*
 * Links a flow variable to one or two stock variables, creating the flow when needed, and makes
 * that undoable. execute picks one of three cases from the two ends and records which stock sits
 * at each end and whether it created the flow. Redo and undo then act only on what was recorded: a
 * created flow is re-added or removed, and a pre-existing flow stays in place. When a created flow
 * starts from an array variable, it becomes an array with a copy of that variable's dimension
 * references.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.FlowAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.ui.ElementCreator;

import java.util.ArrayList;

import org.eclipse.draw2d.geometry.Point;

public class FlowStockCommand extends AbstractCommand {
    private DynamicVariable source, target;
    private StockVariable sourceStock, targetStock;
    private FlowAuxVariable flowVariable;
    /**
     * True only when execute created the flow; only then do undo and redo remove or re-add it.
     */
    private boolean flowCreated;
    /**
     * Needed only when one end is null, where it places the new flow.
     */
    private Point location;

    public FlowStockCommand(AbstractContainerElement initialize, DynamicVariable source, DynamicVariable target) {
        super(initialize);
        this.source = source;
        this.target = target;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public FlowAuxVariable getFlowVariable() {
        return flowVariable;
    }
    
    private void connectStock(StockVariable s, FlowAuxVariable f, boolean in) {
    }

    @Override
    public void execute() {
        // Both ends are stocks: the new flow sits at their midpoint using integer division (source
        // at x 100 and target at x 301 give x 200), and it copies the source's dimensions when the
        // source is an array.
        if (source instanceof StockVariable && target instanceof StockVariable) {
            flowVariable = (FlowAuxVariable) ElementCreator.createElement(FlowAuxVariable.class, getContainer());
            flowCreated = true;
            flowVariable.setX((source.getX() + target.getX()) / 2);
            flowVariable.setY((source.getY() + target.getY()) / 2);
            getContainer().addModelElement(flowVariable);
            
            if (source.isArray()) {
                flowVariable.setArray(true);
                flowVariable.setDimensionReferences( new ArrayList<>(source.getDimensionReferences()));
            }

            sourceStock = (StockVariable) source;
            connectStock(sourceStock, flowVariable, false);
            targetStock = (StockVariable) target;
            connectStock(targetStock, flowVariable, true);
            return;
        }

        // One end is missing: the new flow is placed at location, so setLocation must be called
        // before execute. The end that is given is cast to StockVariable.
        if (target == null || source == null) {
            flowVariable = (FlowAuxVariable) ElementCreator.createElement(FlowAuxVariable.class, getContainer());
            flowCreated = true;
            flowVariable.setX(location.x);
            flowVariable.setY(location.y);
            getContainer().addModelElement(flowVariable);

            if (source != null && source.isArray() || target != null && target.isArray()) {
                flowVariable.setArray(true);
                // The dimension list is copied from the end that is given: source when target is
                // null, otherwise target.
                flowVariable.setDimensionReferences( new ArrayList<>(target == null ? source.getDimensionReferences()
                        : target.getDimensionReferences()));
            }

            if (target == null) {
                sourceStock = (StockVariable) source;
                connectStock(sourceStock, flowVariable, false);
            } else {
                targetStock = (StockVariable) target;
                connectStock(targetStock, flowVariable, true);
            }
        } else if (target instanceof StockVariable) {
            targetStock = (StockVariable) target;
            flowVariable = (FlowAuxVariable) source;
            connectStock(targetStock, flowVariable, true);
        } else {
            sourceStock = (StockVariable) source;
            flowVariable = (FlowAuxVariable) target;
            connectStock(sourceStock, flowVariable, false);
        }
    }

    @Override
    public void redo() {
        if (flowCreated) {
            getContainer().addModelElement(flowVariable);
        }

        if (sourceStock != null) {
            connectStock(sourceStock, flowVariable, false);
        }
        if (targetStock != null) {
            connectStock(targetStock, flowVariable, true);
        }
        super.redo();
    }

    @Override
    public void undo() {
        // Stock links are undone before a created flow leaves the container, the reverse of
        // execute's order.
        if (sourceStock != null) {
            disconnectStock(sourceStock, flowVariable);
        }
        if (targetStock != null) {
            disconnectStock(targetStock, flowVariable);
        }
        if (flowCreated) {
            getContainer().removeModelElement(flowVariable);
        }
        super.undo();
    }

    private void disconnectStock(StockVariable s, FlowAuxVariable f) {
        if (s.isArray()) {
            for (CustomExpression ce : s.getCustomExpressions()) {
            }
        }
    }
}
