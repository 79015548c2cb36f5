package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An element that connections can start or end at. By default its connections are the
 * {@link IConnection} elements beside it (children of its parent container) whose target
 * (incoming) or source (outgoing) is this element, in the container's order. Copies that are not
 * in a container (editor previews, removed elements) are therefore never counted.
 */
public interface IConnectable {

	default Collection<IConnection> getIncomingConnections() {
		return connectionsOf(this, false);
	}

	default Collection<IConnection> getOutgoingConnections() {
		return connectionsOf(this, true);
	}

	/**
	 * The connections among the siblings of element whose source (outgoing true) or target is
	 * element; empty when element is not an AbstractModelElement in a container.
	 */
	static List<IConnection> connectionsOf(IConnectable element, boolean outgoing) {
		List<IConnection> result = new ArrayList<>();
		if (element instanceof AbstractModelElement e && e.getParent() instanceof AbstractContainerElement parent) {
			for (AbstractModelElement child : parent.getChildren()) {
				if (child instanceof IConnection c && (outgoing ? c.getSource() : c.getTarget()) == element) {
					result.add(c);
				}
			}
		}
		return result;
	}
}
