/*
 * Adds no state to Variable; only how it reports its name differs.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * Another place where a variable (its parent) is drawn; links may start or end at it instead of
 * the variable. It bears the name of its variable.
 */
public class Shadow extends Variable implements OMShadow {

	public Shadow() {
	}

	@Override
	public String getName() {
		// With a parent named Stock the shadow reports "Stock"; with no parent yet it falls back
		// to its own stored name.
		AbstractModelElement variable = getParent();
		return variable != null ? variable.getName() : super.getName();
	}
}
