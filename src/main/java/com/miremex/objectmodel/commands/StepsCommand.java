/*
 * Base for composite commands whose sub-commands are only known once the model can be inspected.
 * makeSteps runs on the first execute, and each step is executed as it is recorded, so later steps
 * see the effects of earlier ones.
 */
package com.miremex.objectmodel.commands;

import java.util.ArrayList;
import java.util.List;

/**
 * A command that works out its steps when it is first executed (from the model as it is then,
 * e.g. after the edit it is an extra of) and executes them; undo and redo replay those steps.
 */
abstract class StepsCommand implements ICommand {
	private final List<ICommand> steps = new ArrayList<>();
	private boolean executed;

	/** Works out the steps, each executed as it is given to {@link #step}. */
	protected abstract void makeSteps();

	protected void step(ICommand command) {
		command.execute();
		steps.add(command);
	}

	@Override
	public void execute() {
		// A second execute replays the recorded steps instead of computing new ones.
		if (executed) {
			redo();
			return;
		}
		executed = true;
		makeSteps();
	}

	@Override
	public void undo() {
		// Reverse order, so each step is undone on the state it left behind.
		for (int i = steps.size() - 1; i >= 0; i--) {
			steps.get(i).undo();
		}
	}

	@Override
	public void redo() {
		for (ICommand c : steps) {
			c.redo();
		}
	}
}
