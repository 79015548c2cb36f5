/*
 * classic is a new StockVariable's style; custom makes its getFormula append the stored formula.
 */
package com.miremex.objectmodel.elements.graphical.variables;

/**
 * How the equation of a stock is given: built from its flows, or custom.
 */
public enum EquationStyleEnum {
	classic, custom
}
