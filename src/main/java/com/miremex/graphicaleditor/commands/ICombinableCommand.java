/*
 * Lets a command merge with the one below it on the undo stack, with a check that gates the merge.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.commands.ICommand;

/**
 * A command that may absorb the command on top of the undo stack (AbstractCommand.executeInStack
 * merges while isCombinableWithCommand holds, then undoes the absorbed one), so that a run of like
 * edits is undone in one step.
 */
public interface ICombinableCommand {
	/** Takes over the other command's effect: undo of this one then also reverts the other's. */
	void combineWithCommand(ICommand command);

	/**
	 * Checked first: combineWithCommand is meant only for a command for which this returned true.
	 */
	boolean isCombinableWithCommand(ICommand command);
}
