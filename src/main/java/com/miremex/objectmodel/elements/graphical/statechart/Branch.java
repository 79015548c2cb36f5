/*
 * Adds no state of its own beyond being a connectable branch node.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * A decision point of a statechart, centred on its x, y.
 */
public class Branch extends BaseState implements OMBranch {
	public Branch() {
	}
}
