/*
 * Helpers for commands that take an element out of a container and later put it back. remove
 * records the next sibling before removing the element. putBack uses that sibling to reinsert at
 * the same place in orderable containers, and falls back to a plain add in the others.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;

/**
 * Removing an element and putting it back at the same place, for the commands' undo and redo.
 */
final class Containment {
	private Containment() {
	}

	/**
	 * Removes the element from the container; returns the child that followed it (null if none
	 * or the container has no order), which {@link #putBack} needs.
	 */
	static AbstractModelElement remove(IContainer container, AbstractModelElement element) {
		// The sibling must be read before the removal, while the element is still in the
		// container's order.
		AbstractModelElement following = container instanceof IOrderableContainer o ? o.getFollowingElement(element) : null;
		container.removeModelElement(element);
		return following;
	}

	/** Adds the element in front of following (at the end when it is null). */
	static void putBack(IContainer container, AbstractModelElement element, AbstractModelElement following) {
		if (container instanceof IOrderableContainer o) {
			o.insertBefore(element, following);
		} else {
			container.addModelElement(element);
		}
	}
}
