/*
 * Lets any connectable find its connections by scanning its containers, without storing links
 * itself. Both default getters call connectionsOf, which walks the parent chain and collects
 * matching IConnection children. Results are recomputed on every call from the current tree, at
 * the cost of a pass over every ancestor's children.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An element that connections can start or end at. By default its connections are the
 * {@link IConnection} elements among the children of its containers (its parent, then the
 * parent's parent and so on up, e.g. a level and its agent type) whose target (incoming) or
 * source (outgoing) is this element, nearest container first, each in its container's order.
 * Copies that are in no container (editor previews, removed connections) are never counted.
 */
public interface IConnectable {

	default Collection<IConnection> getIncomingConnections() {
		return connectionsOf(this, false);
	}

	default Collection<IConnection> getOutgoingConnections() {
		return connectionsOf(this, true);
	}

	/**
	 * The connections in the containers of element whose source (outgoing true) or target is
	 * element; empty when element is not an AbstractModelElement.
	 */
	static List<IConnection> connectionsOf(IConnectable element, boolean outgoing) {
		// A fresh list is built on each call, so callers may change it.
		List<IConnection> result = new ArrayList<>();
		if (element instanceof AbstractModelElement e) {
			for (AbstractModelElement p = e.getParent(); p != null; p = p.getParent()) {
				if (p instanceof AbstractContainerElement container) {
					for (AbstractModelElement child : container.getChildren()) {
						// Ends are compared by identity, so an equal but distinct end object, such
						// as another EmbeddedConnectableReference, does not match.
						if (child instanceof IConnection c && (outgoing ? c.getSource() : c.getTarget()) == element) {
							result.add(c);
						}
					}
				}
			}
		}
		return result;
	}
}
