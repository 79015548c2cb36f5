/*
 * Declares the end accessors that Connector, Flow and Link implement; each of them stores the end
 * in a field and fires SOURCE or TARGET after assigning it.
 */
package com.miremex.objectmodel.elements.graphical.connections;

/**
 * An element that joins a source and a target connectable (connector, link, flow, transition,
 * path, road, conveyor, ...). Either end may be null: the connection then hangs. Setting an end
 * fires {@link #SOURCE} or {@link #TARGET}; the connectables find their connections through
 * {@link IConnectable#getIncomingConnections()} and {@link IConnectable#getOutgoingConnections()}.
 */
public interface IConnection {
	/** Property fired when the source changes. */
	String SOURCE = "Connection Source";
	/** Property fired when the target changes. */
	String TARGET = "Connection Target";

	/**
	 * Returns the stored end, or null for a hanging end.
	 */
	IConnectable getSource();

	IConnectable getTarget();

	void setSource(IConnectable source);

	void setTarget(IConnectable target);
}
