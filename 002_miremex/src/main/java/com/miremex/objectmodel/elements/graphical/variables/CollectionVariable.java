package com.miremex.objectmodel.elements.graphical.variables;

/**
 * A variable holding a collection of elements.
 */
public class CollectionVariable extends Variable {
	public CollectionVariable() {
	}
}
