/*
 * Holds the extra commands an owning command attaches, and runs them in list order on execute and
 * redo and in reverse order on undo. Null extras are dropped.
 */
package com.miremex.objectmodel.commands;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of extra commands: executed and redone in order, undone in reverse order.
 */
public class HasExtraCommandImpl implements IHasExtraCommand {
	private final List<ICommand> commands = new ArrayList<>();

	@Override
	public void addExtraCommand(ICommand command) {
		if (command != null) {
			commands.add(command);
		}
	}

	public List<ICommand> getExtraCommands() {
		// Returns the live list, so changes made through it change what runs.
		return commands;
	}

	public void execute() {
		// by index: extras added while executing run too
		for (int i = 0; i < commands.size(); i++) {
			commands.get(i).execute();
		}
	}

	public void redo() {
		for (ICommand c : commands) {
			c.redo();
		}
	}

	public void undo() {
		for (int i = commands.size() - 1; i >= 0; i--) {
			commands.get(i).undo();
		}
	}
}
