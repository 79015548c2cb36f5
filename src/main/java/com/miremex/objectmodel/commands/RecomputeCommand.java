/*
 * Wraps a Runnable that edits an element's properties in place. Execute snapshots every named
 * property before and after running it; undo and redo write a stored snapshot back instead of
 * running the computation again.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a computation that changes properties of an element directly and makes that change
 * undoable: undo gives every property its value from before, redo the computed one.
 */
public class RecomputeCommand implements ICommand {
	private final AbstractModelElement element;
	private final Runnable computation;
	private final String name;
	private Map<String, Object> before;
	private Map<String, Object> after;

	public RecomputeCommand(AbstractModelElement element, Runnable computation, String name) {
		this.element = element;
		this.computation = computation;
		this.name = name;
	}

	@Override
	public void execute() {
		before = values();
		computation.run();
		after = values();
	}

	@Override
	public void undo() {
		apply(before);
	}

	@Override
	public void redo() {
		apply(after);
	}

	private Map<String, Object> values() {
		Map<String, Object> values = new HashMap<>();
		for (String p : element.getPropertyNames()) {
			values.put(p, element.getPropertyValue(p));
		}
		return values;
	}

	/**
	 * Only properties whose current value differs from the snapshot are set, so undo right after
	 * execute fires events just for what the computation changed. They are set in HashMap order,
	 * which is unspecified.
	 */
	private void apply(Map<String, Object> values) {
		Map<String, Object> now = values();
		values.forEach((p, v) -> {
			if (!java.util.Objects.equals(now.get(p), v)) {
				element.setPropertyValue(p, v);
			}
		});
	}

	@Override
	public String getCommandName() {
		return name;
	}
}
