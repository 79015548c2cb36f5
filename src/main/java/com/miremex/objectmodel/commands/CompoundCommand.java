/*
 * Groups commands into one undoable unit. Children keep the order they were added in, null
 * additions are dropped, and the name defaults to an empty string.
 */
package com.miremex.objectmodel.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Commands run as one: executed and redone in order, undone in reverse order. Commands added as
 * extras join the list.
 */
public class CompoundCommand implements ICommand, IHasExtraCommand {
	private final List<ICommand> commands = new ArrayList<>();
	private String commandName;

	public CompoundCommand() {
		this("");
	}

	public CompoundCommand(String commandName) {
		this.commandName = commandName;
	}

	public CompoundCommand(List<? extends ICommand> commands) {
		this("");
		addCommands(commands);
	}

	public void addCommand(ICommand command) {
		// Null is ignored, so callers can pass optional commands without checking them first.
		if (command != null) {
			commands.add(command);
		}
	}

	public void addCommands(List<? extends ICommand> commands) {
		commands.forEach(this::addCommand);
	}

	@Override
	public void addExtraCommand(ICommand command) {
		addCommand(command);
	}

	public List<ICommand> getCommands() {
		// Read-only view of the live list: it shows later additions but cannot be changed through
		// the view.
		return Collections.unmodifiableList(commands);
	}

	public boolean isEmpty() {
		return commands.isEmpty();
	}

	@Override
	public void execute() {
		// by index: commands added while executing run too
		for (int i = 0; i < commands.size(); i++) {
			commands.get(i).execute();
		}
	}

	@Override
	public void undo() {
		// Reverse order, so each command undoes against the state its successors left behind: with
		// A then B, undo runs B.undo and then A.undo.
		for (int i = commands.size() - 1; i >= 0; i--) {
			commands.get(i).undo();
		}
	}

	@Override
	public void redo() {
		// No command may be added during redo, because the for-each iterator would throw
		// ConcurrentModificationException.
		for (ICommand c : commands) {
			c.redo();
		}
	}

	@Override
	public String getCommandName() {
		return commandName;
	}

	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}
}
