/*
 * Exposes the embedded object, the item and the item's name for a connection end inside an
 * embedded object; EmbeddedConnectableReference implements it.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;

/**
 * An end of a connection at an item (port, variable, flow) of an embedded object.
 */
public interface OMEmbeddedConnectableReference<T extends IConnectable> extends IConnectable {
	OMEmbeddedObject getEmbeddedObject();

	T getItem();

	String getItemName();
}
