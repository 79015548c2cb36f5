/*
 * Applies one click to a stacker-crane input/output handle by advancing the state the handle had
 * when the operation started. update only sets that next state on the handle. commit also lets the
 * handle's shared observer rebalance the other handles, then copies the resulting input and output
 * locations into the crane system.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCrane;
import com.miremex.graphicaleditor.editable.markup.material.EditableStackerCraneSystem;
import com.miremex.graphicaleditor.handles.StackerCraneIOClickerHandle;

public class StackerCraneIOClickerOperation extends AbstractClickerHandleOperation {
	private EditableStackerCraneSystem craneSystem;

	public StackerCraneIOClickerOperation(EditableStackerCraneSystem craneSystem) {
		this.craneSystem = craneSystem;
	}

	public StackerCraneIOClickerOperation(EditableStackerCrane editableStackerCrane) {
		this.craneSystem = editableStackerCrane.getEditableStackerCraneSystem();
	}

	private StackerCraneIOClickerHandle getClickerHandle() {
		return (StackerCraneIOClickerHandle) getHandle();
	}

	@Override
	public void commit() {
		currentState = getStartState().nextState();
		super.commit();
		getClickerHandle().setCurrentState(currentState);
		getClickerHandle().getObserver().update(getClickerHandle());
		// These are read after the observer update because that update may change which handles
		// hold INPUT or OUTPUT.
		craneSystem.setInputSystemLocation(getClickerHandle().getObserver().calculateInputSystemLocation());
		craneSystem.setOutputSystemLocation(getClickerHandle().getObserver().calculateOutputSystemLocation());
	}

	@Override
	public void rollback() {
		super.rollback();
	}

	@Override
	public void update() {
		currentState = getStartState().nextState();
		super.commit();
		getClickerHandle().setCurrentState(currentState);
	}
}
