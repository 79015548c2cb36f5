/*
 * One step in a cycle of handle states, each of which supplies the state that follows it.
 */
package com.miremex.graphicaleditor.operations;

/**
 * A state of a clicker handle: each click moves the handle on to the next state.
 */
public interface ClickerHandleOperationState {

	ClickerHandleOperationState nextState();
}
