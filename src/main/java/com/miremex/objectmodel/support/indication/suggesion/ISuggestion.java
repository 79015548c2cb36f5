/*
 * A suggested fix: its kind and a command that carries out the change.
 */
package com.miremex.objectmodel.support.indication.suggesion;

import com.miremex.objectmodel.commands.ICommand;

/**
 * A fix an indicator suggests: a command that makes the change.
 */
public interface ISuggestion {
	SuggestionType getType();

	/** The command that applies the fix (run it through the command stack). */
	ICommand getCommand();
}
