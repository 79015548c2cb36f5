/*
 * Pairs an embedded object with an item of its type to stand for a connection end inside that
 * object. Equality and hashing use the identity of both parts and not names, so renaming keeps a
 * reference usable as a map key. isResolved walks up from the item through its parents to confirm
 * the item still belongs to the embedded object's type.
 */
package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;

/**
 * An end of a connection at an item (port, variable, flow) of the agent type of an embedded
 * object, seen from the class the embedded object is in. Two references to the same item of the
 * same embedded object are equal.
 */
public class EmbeddedConnectableReference<T extends IConnectable> implements OMEmbeddedConnectableReference<T>, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final EmbeddedObject embeddedObject;
	private final T item;

	public EmbeddedConnectableReference(EmbeddedObject embeddedObject, T item) {
		this.embeddedObject = embeddedObject;
		this.item = item;
	}

	@Override
	public EmbeddedObject getEmbeddedObject() {
		return embeddedObject;
	}

	@Override
	public T getItem() {
		return item;
	}

	@Override
	public String getItemName() {
		// Null when the item is not a model element; toString then prints "null" after the dot.
		return item instanceof AbstractModelElement e ? e.getName() : null;
	}

	/**
	 * Whether the item is still an element of the agent type of the embedded object (it may have
	 * been removed, or the embedded object's type changed or not be found).
	 */
	public boolean isResolved() {
		// If any piece is missing (no embedded object, an item that is not a model element, or no
		// type reference), the item is unresolved.
		if (embeddedObject == null || !(item instanceof AbstractModelElement e) || embeddedObject.getAocReference() == null) {
			return false;
		}
		Object type = embeddedObject.getAocReference().getElement();
		if (type == null) {
			return false;
		}
		// Each step checks that the parent still lists the child, so a removed item or ancestor
		// ends the walk with false. Reaching the type returns true, and reaching a root returns
		// false. Example: a port in level L of type A resolves when L holds the port and A holds
		// L.
		for (AbstractModelElement c = e; c.getParent() != null; c = c.getParent()) {
			if (!(c.getParent() instanceof AbstractContainerElement p) || !p.getChildren().contains(c)) {
				return false;
			}
			if (p == type) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EmbeddedConnectableReference<?> r && r.embeddedObject == embeddedObject && r.item == item;
	}

	@Override
	public int hashCode() {
		// Uses identity hashes to match the identity comparison in equals.
		return System.identityHashCode(embeddedObject) * 31 + System.identityHashCode(item);
	}

	@Override
	public String toString() {
		return (embeddedObject != null ? embeddedObject.getName() : "?") + "." + getItemName();
	}
}
