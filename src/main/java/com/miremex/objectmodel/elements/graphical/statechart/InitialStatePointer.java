/*
 * Adds nothing to the connection base; its point list, source and target all come from there.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * Points at the state a statechart starts in (its target); it has no source and follows its
 * state when that moves.
 */
public class InitialStatePointer extends AbstractStateChartConnection implements OMInitialStatePointer {
	public InitialStatePointer() {
	}
}
