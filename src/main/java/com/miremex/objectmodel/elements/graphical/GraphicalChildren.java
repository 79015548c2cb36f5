/*
 * Keeps an owner's members in order and keeps parent links in step. Adding sets the member's
 * parent to the owner, and removing calls detach on it. Each change fires the matching container
 * event on the owner after the list has changed. The CopyOnWriteArrayList lets loops iterate over
 * a snapshot while members change.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ordered member list of an AbstractContainerElement and of a graphical element that holds
 * others (a group, a GIS map, markup such as networks and conveyors). It keeps containment both
 * ways and fires the owner's container events: "Child added" (new value: the child), "Child
 * removed" (old value: the child), "Children order changed".
 */
public class GraphicalChildren implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final AbstractModelElement owner;

	private final List<AbstractModelElement> children = new CopyOnWriteArrayList<>();

	public GraphicalChildren(AbstractModelElement owner) {
		this.owner = owner;
	}

	/** The members in order: a read-only view that later changes show through. */
	public List<AbstractModelElement> get() {
		return Collections.unmodifiableList(children);
	}

	/** The members of the given type, in order (a new list). */
	public <E> List<E> get(Class<E> type) {
		List<E> result = new ArrayList<>();
		for (AbstractModelElement child : children) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
		}
		return result;
	}

	/** The members that are graphical elements, in order (a new list). */
	public List<AbstractGraphicalElement> getGraphical() {
		return get(AbstractGraphicalElement.class);
	}

	/**
	 * Adds the element in front of before (at the end if before is null or no member), sets its
	 * parent and fires "Child added". A member is left where it is.
	 */
	public void insertBefore(AbstractModelElement element, AbstractModelElement before) {
		// This check keeps an element from appearing twice; a repeated insert neither moves the
		// element nor fires again.
		if (children.contains(element)) {
			return;
		}
		int i = before == null ? -1 : children.indexOf(before);
		// With [A, B, C], inserting D before B finds index 1 and gives [A, D, B, C]. A before that
		// is null or not a member gives -1, so D goes last.
		children.add(i < 0 ? children.size() : i, element);
		// The list changes and the parent is set before the event, so listeners already find the
		// child in place.
		element.setParent(owner);
		owner.firePropertyChange(AbstractContainerElement.CHILD_ADDED, null, element);
	}

	/** Removes the element and fires "Child removed"; false if it was no member. */
	public boolean remove(AbstractModelElement element) {
		if (!children.remove(element)) {
			return false;
		}
		element.detach();
		owner.firePropertyChange(AbstractContainerElement.CHILD_REMOVED, element, null);
		return true;
	}

	/** The member after the element, or null if it is the last one (or no member). */
	public AbstractModelElement getFollowing(AbstractModelElement element) {
		int i = children.indexOf(element);
		// For [A, B, C], C is at index 2 and there is no index 3, so the result is null.
		return i >= 0 && i + 1 < children.size() ? children.get(i + 1) : null;
	}

	/** Moves the member in front of before (to the end if before is null) and fires the order change. */
	public void moveBefore(AbstractModelElement element, AbstractModelElement before) {
		// Removing first means the index of before is read from the shortened list. Moving C
		// before A in [A, B, C] leaves [A, B], finds A at 0 and gives [C, A, B]. A non-member is
		// skipped and nothing fires.
		if (element == before || !children.remove(element)) {
			return;
		}
		int i = before == null ? -1 : children.indexOf(before);
		children.add(i < 0 ? children.size() : i, element);
		owner.firePropertyChange(AbstractContainerElement.CHILDREN_ORDER_CHANGED, null, element);
	}

	/** A list for the copy of the owner holding copies of the members (firing nothing). */
	public GraphicalChildren copyFor(AbstractModelElement ownerCopy) {
		GraphicalChildren copy = new GraphicalChildren(ownerCopy);
		for (AbstractModelElement child : children) {
			AbstractModelElement c = child.clone();
			// Adding to the copy's list directly bypasses insertBefore, so no events fire, and
			// each cloned child then gets the owner's copy as its parent.
			copy.children.add(c);
			c.setParent(ownerCopy);
		}
		return copy;
	}
}
