/*
 * Keeps the input and output roles consistent across the registered clicker handles after one
 * handle changes state. Other handles that share the changed handle's new role are reset to NONE,
 * so the changed handle keeps that role. If a role is left empty, it is handed to a NONE handle.
 * The calculate methods report the location type of the first handle holding each role.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.handles.StackerCraneIOClickerHandle;
import com.miremex.objectmodel.elements.graphical.markup.material.StackerCraneIOSystemLocationEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class StackerCraneIOClickerOperationObserver {
	private List<StackerCraneIOClickerHandle> handles = new ArrayList<>();

	public void addHandle(StackerCraneIOClickerHandle handle) {
		handles.add(handle);
	}

	/**
	 * Handles that were never added are ignored. Both counts are taken before any reset, and each
	 * count is set to 1 after duplicates are cleared so the refill steps below treat that role as
	 * filled.
	 */
	public void update(StackerCraneIOClickerHandle handle) {
		if (!handles.contains(handle)) {
			return;
		}
		long countInput = handles.stream()
				.filter(h -> h.getCurrentState() == StackerCraneIOClickerHandleState.INPUT)
				.count();
		long countOutput = handles.stream()
				.filter(h -> h.getCurrentState() == StackerCraneIOClickerHandleState.OUTPUT)
				.count();

		if (handle.getCurrentState() == StackerCraneIOClickerHandleState.INPUT && countInput > 1) {
			handles.stream()
					.filter(h -> h != handle && h.getCurrentState() == StackerCraneIOClickerHandleState.INPUT)
					.forEach(h -> h.setCurrentState(StackerCraneIOClickerHandleState.NONE));
			countInput = 1;
		}
		if (handle.getCurrentState() == StackerCraneIOClickerHandleState.OUTPUT && countOutput > 1) {
			handles.stream()
					.filter(h -> h != handle && h.getCurrentState() == StackerCraneIOClickerHandleState.OUTPUT)
					.forEach(h -> h.setCurrentState(StackerCraneIOClickerHandleState.NONE));
			countOutput = 1;
		}

		// A NONE handle other than the changed one is preferred, and the changed handle is used
		// only as a fallback. Example: when the input handle is clicked to OUTPUT, inputs drop to
		// zero, the old output is reset to NONE, and a NONE handle becomes INPUT.
		if (countInput == 0) {
			handles.stream()
					.filter(h -> h != handle && h.getCurrentState() == StackerCraneIOClickerHandleState.NONE)
					.findFirst()
					.or(() -> handles.stream()
							.filter(h -> h.getCurrentState() == StackerCraneIOClickerHandleState.NONE)
							.findFirst())
					.ifPresent(h -> h.setCurrentState(StackerCraneIOClickerHandleState.INPUT));
		}

		if (countOutput == 0) {
			handles.stream()
					.filter(h -> h != handle && h.getCurrentState() == StackerCraneIOClickerHandleState.NONE)
					.findFirst()
					.or(() -> handles.stream()
							.filter(h -> h.getCurrentState() == StackerCraneIOClickerHandleState.NONE)
							.findFirst())
					.ifPresent(h -> h.setCurrentState(StackerCraneIOClickerHandleState.OUTPUT));
		}
	}

	/**
	 * Returns null when no handle holds INPUT, for example when the list is empty.
	 */
	public StackerCraneIOSystemLocationEnum calculateInputSystemLocation() {
		Optional<StackerCraneIOClickerHandle> optional = handles.stream()
				.filter(h -> h.getCurrentState() == StackerCraneIOClickerHandleState.INPUT)
				.findFirst();
		return optional.isPresent() ? optional.get().getType() : null;
	}

	public StackerCraneIOSystemLocationEnum calculateOutputSystemLocation() {
		Optional<StackerCraneIOClickerHandle> optional = handles.stream()
				.filter(h -> h.getCurrentState() == StackerCraneIOClickerHandleState.OUTPUT)
				.findFirst();
		return optional.isPresent() ? optional.get().getType() : null;
	}

	public void clear() {
		handles.clear();
	}
}
