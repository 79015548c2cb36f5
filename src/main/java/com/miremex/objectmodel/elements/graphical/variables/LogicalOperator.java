/*
 * Operators a LogicalTreeNode can hold; a new ParameterEditor's tree uses OR.
 */
package com.miremex.objectmodel.elements.graphical.variables;

/**
 * Operator that joins the conditions of a logical tree node.
 */
public enum LogicalOperator {
	AND, OR
}
