/*
 * Declares what the state editables need from a statechart connection: ends set directly, and a
 * way to ask whether an end is free to be taken by a state being edited.
 */
package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;

/**
 * An editable statechart connection (transition, initial state pointer): its ends are set
 * directly, and while a state is created or edited the connections with an open end hang on it.
 */
public interface EditableStateConnection extends Connection, IEditable {
	void setSource(IConnectable source);

	void setTarget(IConnectable target);

	/** The source end is free in the original and the points are not being edited. */
	boolean isSourceHanging();

	/**
	 * Counterpart of isSourceHanging for the target end.
	 */
	boolean isTargetHanging();

	/** True while the connection itself is edited (its ends then move with the handles). */
	boolean arePointsChanging();
}
