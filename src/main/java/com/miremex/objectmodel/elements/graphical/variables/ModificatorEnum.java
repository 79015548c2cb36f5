/*
 * STATIC is what a new Parameter starts with.
 */
package com.miremex.objectmodel.elements.graphical.variables;

/**
 * Kind of a parameter: a plain static value, a dynamic (re-evaluated) value, or an action.
 */
public enum ModificatorEnum {
	STATIC, DYNAMIC, ACTION
}
