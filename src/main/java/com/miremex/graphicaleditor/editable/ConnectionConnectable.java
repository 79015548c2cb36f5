/*
 * Lets a connectable node receive the hanging connections of the current edit, so that they can
 * attach to it.
 */
package com.miremex.graphicaleditor.editable;

import java.util.Set;

/**
 * A connectable editable to which the hanging connections of the same edit may attach: the editor
 * gives every such editable one shared set of them.
 */
public interface ConnectionConnectable extends Connectable {
	void setHangingConnections(Set<IHangingConnection> connections);
}
