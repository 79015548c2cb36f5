/*
 * Statechart counterpart of the connection hook: receives the shared set of hanging transitions,
 * so that they can attach to this editable.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.graphicaleditor.editable.model.statechart.EditableStateConnection;

import java.util.Set;

/**
 * A statechart editable to which the hanging transitions of the same edit may attach: the editor
 * gives every such editable one shared set of them.
 */
public interface TransitionConnectable extends Connectable {
	void setHangingTransitions(Set<EditableStateConnection> transitions);
}
