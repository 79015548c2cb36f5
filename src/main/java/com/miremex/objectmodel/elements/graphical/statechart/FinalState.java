/*
 * Adds no fields; the final state exists as a node type only.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * Where the statechart ends, centred on its x, y; no transition may leave it.
 */
public class FinalState extends BaseState implements OMFinalState {
	public FinalState() {
	}
}
