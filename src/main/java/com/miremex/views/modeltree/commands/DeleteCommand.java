/*
 * Wraps the delete command made by PropertyChangeCommandFactory and passes execute, undo, redo and
 * the command name straight to it. This lets the model tree push it onto a command stack as a type
 * of its own.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * The model tree's deletion of an element: removes it from its parent; undo puts it back where
 * it was.
 */
public class DeleteCommand implements ICommand {
	private final ICommand delete;

	public DeleteCommand(OMAbstractModelElement element) {
		delete = PropertyChangeCommandFactory.createDeleteCommand(element);
	}

	@Override
	public void execute() {
		delete.execute();
	}

	@Override
	public void undo() {
		delete.undo();
	}

	@Override
	public void redo() {
		delete.redo();
	}

	@Override
	public String getCommandName() {
		return delete.getCommandName();
	}
}
