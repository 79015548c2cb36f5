/*
 * Reuses InitialStatePointer unchanged; it differs only in its type and its object-model
 * interface.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * The entry point of a named statechart: drawn with the statechart's name, it points at the
 * state the statechart starts in.
 */
public class EntryPoint extends InitialStatePointer implements OMEntryPoint {
	public EntryPoint() {
	}
}
