/*
 * Derives a node's incoming and outgoing connections from one combined list, so implementers only
 * supply getConnections.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.Collection;

/**
 * A node of a network that paths connect to (point, rectangle and polygon nodes, network ports,
 * ...). It knows the connections ending at it (AbstractMarkup keeps them both ways).
 */
public interface IConnectableNode extends IConnectable {
	/** The connections whose source or target is this node. */
	Collection<? extends IConnection> getConnections();

	@Override
	default Collection<IConnection> getIncomingConnections() {
		// Ends are compared by identity. The identity map widens the element type to IConnection
		// for toList, which returns an unmodifiable list, and a connection from this node back to
		// itself appears in both lists.
		return getConnections().stream().<IConnection>map(c -> c).filter(c -> c.getTarget() == this).toList();
	}

	@Override
	default Collection<IConnection> getOutgoingConnections() {
		return getConnections().stream().<IConnection>map(c -> c).filter(c -> c.getSource() == this).toList();
	}

}
