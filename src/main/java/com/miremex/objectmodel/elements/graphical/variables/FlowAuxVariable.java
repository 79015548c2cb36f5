/*
 * Concrete flow variable with no members of its own; all its properties come from
 * AbstractFormulaVariable.
 */
package com.miremex.objectmodel.elements.graphical.variables;

/**
 * The rate variable created between stocks: its formula is the rate at which it moves from its
 * source stock to its target stock.
 */
public class FlowAuxVariable extends AbstractFormulaVariable implements OMFlowAuxVariable {
	public FlowAuxVariable() {
	}
}
