/*
 * Points at a named item inside a class by way of a ClassReference. Nothing is cached: each
 * getElement resolves the owner and scans its children again, so renames and removals show through
 * at once.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IReadContainer;

import java.util.Objects;

/**
 * A reference to an item of a class (a port, a parameter, ...) by the class and the item's name.
 */
public class ItemReference<T extends IItemReferencable> implements IReference<T>, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final ClassReference<?> owner;
	private final String itemName;

	public ItemReference(ClassReference<?> owner, String itemName) {
		this.owner = owner;
		this.itemName = itemName;
	}

	public ClassReference<?> getOwner() {
		return owner;
	}

	public String getItemName() {
		return itemName;
	}

	/** The item of that name in the class, or null. */
	@SuppressWarnings("unchecked")
	@Override
	public T getElement() {
		Object cls = owner.getElement();
		// An owner that is unresolved or not an IReadContainer yields null.
		if (cls instanceof IReadContainer c) {
			for (AbstractModelElement e : c.getChildren()) {
				// Only children that are IItemReferencable count, and the first with the name
				// wins.
				if (e instanceof IItemReferencable && itemName.equals(e.getName())) {
					return (T) e;
				}
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		// Owners compare by package and class name, so equality holds without resolving anything.
		return o instanceof ItemReference<?> r && Objects.equals(owner, r.owner) && Objects.equals(itemName, r.itemName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(owner, itemName);
	}
}
