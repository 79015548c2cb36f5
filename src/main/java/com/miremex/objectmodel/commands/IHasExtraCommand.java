/*
 * Lets a command accept attached commands. addAll passes a collection through addExtraCommand in
 * iteration order, so each implementation applies its own null handling.
 */
package com.miremex.objectmodel.commands;

/**
 * A command that runs extra commands with its own (after it on execute and redo, before it on undo).
 */
public interface IHasExtraCommand {
	void addExtraCommand(ICommand command);

	/** Adds each of the commands as an extra, in order. */
	default void addAll(java.util.Collection<? extends ICommand> commands) {
		commands.forEach(this::addExtraCommand);
	}
}
