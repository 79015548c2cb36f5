package com.miremex.graphicaleditor.operations;

/**
 * An edit in progress (drag of a handle, a move, a creation): the tool feeds it locations and
 * modifiers, calls {@link #update()} on every change, and ends it with {@link #commit()} or
 * {@link #rollback()}; the editor then turns the edited state into one command.
 */
public interface IOperation {

	/** Applies the current location and modifiers to the edited elements. */
	void update();

	/** Ends the operation, keeping its last valid result. */
	void commit();

	/** Ends the operation, putting the edited elements back where they started. */
	void rollback();
}
