/*
 * Adds no behaviour to MoveOperation: both constructors pass their arguments straight through. The
 * class itself is the signal that tells editables, feedback and the editor that this move
 * disconnects the element.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.IEditable;

import java.util.Collection;

/**
 * A move (Shift held while dragging) that takes the element off its connections: the editable
 * and its feedback see this operation class (an embedded object then looks for new ports to
 * connect to), and the editor adds the disconnecting command to the move's command.
 */
public class DisconnectOperation extends MoveOperation {

	public DisconnectOperation(IEditable editable) {
		super(editable);
	}

	public DisconnectOperation(Collection<IEditable> editables) {
		super(editables);
	}
}
