/*
 * Common base that gives each variable a label at construction and an ordering by name.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * Base of the variables of an agent type (parameters, plain, collection and system dynamics
 * variables, shadows); links and connectors may attach to them. Variables are ordered by name.
 */
public abstract class Variable extends AbstractGraphicalElement implements IConnectable, Comparable<Variable> {

	/** A variable shows its name in a label above it. */
	protected Variable() {
		setLabel(new Label(this, 0, -10));
	}

	@Override
	public int compareTo(Variable other) {
		// Compares case-insensitively, then breaks ties case-sensitively, so "ABC" sorts before
		// "abc" and two names differing only in case never compare equal; a null name makes the
		// comparator throw NullPointerException.
		int c = String.CASE_INSENSITIVE_ORDER.compare(getName(), other.getName());
		return c != 0 ? c : getName().compareTo(other.getName());
	}
}
