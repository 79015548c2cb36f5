/*
 * Concrete auxiliary variable; its formula, flags, color and shadows all come from its
 * superclasses.
 */
package com.miremex.objectmodel.elements.graphical.variables;

/**
 * An auxiliary variable of system dynamics: its formula is evaluated anew whenever it is read.
 */
public class AuxVariable extends AbstractFormulaVariable implements OMAuxVariable {
	public AuxVariable() {
	}
}
