package com.miremex.objectmodel.commands;

/**
 * Told by the {@link CommandStack} when it executes, undoes or redoes a command.
 */
public interface ICommandStackListener {
	/** Before a command is executed, undone or redone. */
	void startExecution();

	/** After it, even if it failed. */
	void endExecution();

	/** After the stack's contents changed. */
	void stackChanged();
}
