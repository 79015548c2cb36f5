/*
 * Contract for undoable model changes run by CommandStack: execute once, then alternating undo and
 * redo. validate returns OK by default.
 */
package com.miremex.objectmodel.commands;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A change of the model that can be undone and redone. {@link CommandStack#execute(ICommand)}
 * executes it and keeps it for undo.
 */
public interface ICommand {
	/**
	 * CommandStack calls it once per command; later repeats go through redo.
	 */
	void execute();

	/** Reverts exactly what execute (or redo) did. */
	void undo();

	/** Does again what undo reverted. */
	void redo();

	/** The name shown for the undo and redo entries. */
	String getCommandName();

	/** Checks the command before it runs; OK unless a command says otherwise. */
	default IStatus validate(ValidateOptions options) {
		return Status.OK_STATUS;
	}
}
