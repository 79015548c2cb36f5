/*
 * Records a clicker handle's state when the operation is bound to it, and later restores that
 * state. setHandle has to be called first: it fixes the start state and sets both the start
 * location and the current location to the handle's position. currentState begins equal to the
 * start state. rollback sets it back and, for an AbstractClickerHandle, also writes it onto the
 * handle.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.handles.AbstractClickerHandle;
import com.miremex.graphicaleditor.handles.IClickerHandle;

/**
 * An operation of a clicker handle: a click does not drag, it moves the handle from the state it
 * had when the operation started to another one. Subclasses set {@link #currentState} in update and
 * commit; a rollback puts the start state back on the handle.
 */
public abstract class AbstractClickerHandleOperation extends AbstractEditOperation {

	private IClickerHandle handle;
	private ClickerHandleOperationState startState;
	protected ClickerHandleOperationState currentState;

	public void setHandle(IClickerHandle handle) {
		this.handle = handle;
		if (handle instanceof AbstractClickerHandle) {
			// Only an AbstractClickerHandle exposes a state; for any other handle startState keeps
			// its earlier value, null on a first call.
			startState = ((AbstractClickerHandle) handle).getCurrentState();
		}
		currentState = startState;
		// A copy of the handle's position, so later changes to the handle's point do not move the
		// start location.
		setStartLocation(handle.getPosition().getCopy());
		setLocation(getStartLocation());
	}

	public IClickerHandle getHandle() {
		return handle;
	}

	public ClickerHandleOperationState getStartState() {
		return startState;
	}

	public ClickerHandleOperationState getCurrentState() {
		return currentState;
	}

	@Override
	public void rollback() {
		// The handle is written only when it is an AbstractClickerHandle, the same test setHandle
		// uses.
		currentState = startState;
		if (handle instanceof AbstractClickerHandle) {
			((AbstractClickerHandle) handle).setCurrentState(startState);
		}
	}
}
