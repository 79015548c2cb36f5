/*
 * Holds one constant, NO_DELIMETER, which a new ParameterEditor uses.
 */
package com.miremex.objectmodel.elements.graphical.variables;

/**
 * How a parameter editor separates the items of a value.
 */
public enum DelimeterType {
	NO_DELIMETER
}
