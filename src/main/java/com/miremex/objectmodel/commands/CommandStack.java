/*
 * Keeps two last-in-first-out stacks of commands. execute pushes onto the undo stack, undo moves
 * the top command to the redo stack, and redo moves it back. Every action runs between listener
 * start and end calls and is followed by stackChanged.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.MiremexWorkspace;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The workspace's undo and redo history ({@link MiremexWorkspace#getCommandStack()}). Each
 * execute runs inside one workspace transaction; undo and redo run outside one (a command undone
 * or redone inside a transaction leaves the editor's selection alone: AbstractCommand's epilogues).
 * Each is reported to the listeners.
 */
public class CommandStack {
	private final Deque<ICommand> undoStack = new ArrayDeque<>();
	private final Deque<ICommand> redoStack = new ArrayDeque<>();
	private final List<ICommandStackListener> listeners = new ArrayList<>();

	/**
	 * Executes the command and keeps it for undo; the redo history is dropped. A command that
	 * throws is not kept.
	 */
	public void execute(ICommand command) {
		if (command == null) {
			return;
		}
		// If the command throws, the exception leaves this method before the push, so neither
		// stack changes.
		run(command::execute, true);
		undoStack.push(command);
		// A new command makes the undone ones unreachable: after undo, undo and then execute X,
		// redo does nothing.
		redoStack.clear();
		fireStackChanged();
	}

	/** Undoes the last executed or redone command. */
	public void undo() {
		if (undoStack.isEmpty()) {
			return;
		}
		ICommand command = undoStack.pop();
		run(command::undo, false);
		redoStack.push(command);
		fireStackChanged();
	}

	/** Redoes the last undone command. */
	public void redo() {
		if (redoStack.isEmpty()) {
			return;
		}
		ICommand command = redoStack.pop();
		run(command::redo, false);
		undoStack.push(command);
		fireStackChanged();
	}

	private void run(Runnable action, boolean transaction) {
		// Listeners are called on a copy, so a listener that adds or removes listeners during a
		// callback does not disturb the iteration.
		List<ICommandStackListener> copy = new ArrayList<>(listeners);
		copy.forEach(ICommandStackListener::startExecution);
		MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
		// Only execute asks for a transaction, and it is ended only when this call acquired it.
		boolean acquired = transaction && workspace.acquireTransaction();
		try {
			action.run();
		} finally {
			if (acquired) {
				workspace.endTransaction();
			}
			copy.forEach(ICommandStackListener::endExecution);
		}
	}

	public boolean canUndo() {
		return !undoStack.isEmpty();
	}

	public boolean canRedo() {
		return !redoStack.isEmpty();
	}

	/** The command undo would undo, or null. */
	public ICommand getUndoCommand() {
		return undoStack.peek();
	}

	/** The command redo would redo, or null. */
	public ICommand getRedoCommand() {
		return redoStack.peek();
	}

	/** Forgets the whole history. */
	public void flush() {
		undoStack.clear();
		redoStack.clear();
		fireStackChanged();
	}

	public void addCommandStackListener(ICommandStackListener listener) {
		listeners.add(listener);
	}

	public void removeCommandStackListener(ICommandStackListener listener) {
		listeners.remove(listener);
	}

	private void fireStackChanged() {
		// Works on a copy for the same reason as run.
		new ArrayList<>(listeners).forEach(ICommandStackListener::stackChanged);
	}
}
