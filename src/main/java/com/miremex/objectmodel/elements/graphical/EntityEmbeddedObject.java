/*
 * Marks an embedded object as one whose class is an entity type; it adds no state or behavior.
 */
package com.miremex.objectmodel.elements.graphical;

/**
 * An embedded object whose class is an entity (agent) type of a library block's parameters.
 */
public class EntityEmbeddedObject extends EmbeddedObject {

	public EntityEmbeddedObject() {
	}
}
