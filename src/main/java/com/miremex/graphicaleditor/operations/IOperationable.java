package com.miremex.graphicaleditor.operations;

import com.miremex.objectmodel.commands.ICommand;

/**
 * Something that offers operations on what it edits (an editor) and makes the command that records
 * the result of the last one.
 */
public interface IOperationable {

	/** Whether an operation of this class can be made. */
	boolean supportsOperation(Class<? extends IOperation> operationClass);

	/** A new operation of the class on the edited elements, or null if it is not supported. */
	<T extends IOperation> T createOperation(Class<T> operationClass);

	/** The command that records the edited state in the model, or null if nothing changed. */
	ICommand createCommand();
}
