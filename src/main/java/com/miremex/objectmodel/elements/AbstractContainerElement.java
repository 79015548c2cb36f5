/*
 * Base class for elements that hold children. The ordered list lives in a GraphicalChildren
 * object, and every add, remove and reorder is delegated to it; the index-based and OM-typed
 * overloads come down to insertBefore and remove. The class also hands out names that are free
 * across the whole tree below the container. Its clone gives the copy its own cloned child list.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.GraphicalChildren;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

/**
 * A model element that holds an ordered list of children. Containment is kept both ways: adding
 * sets the child's parent to this container, and the container fires "Child added" (new value:
 * the child); removing fires "Child removed" (old value: the child); reordering fires
 * "Children order changed".
 */
public abstract class AbstractContainerElement extends AbstractModelElement
		implements OMAbstractContainerElement, IOrderableContainer {
	private static final long serialVersionUID = 1L;

	public static final String CHILD_ADDED = "Child added";
	public static final String CHILD_REMOVED = "Child removed";
	public static final String CHILDREN_ORDER_CHANGED = "Children order changed";

	/**
	 * Not final because clone replaces it; it is built with this container as its owner.
	 */
	private GraphicalChildren children = new GraphicalChildren(this);

	protected AbstractContainerElement() {
	}

	protected AbstractContainerElement(String name) {
		super(name);
	}

	/**
	 * The children in order: a read-only view that later changes show through; iterating it while
	 * the container changes is safe.
	 */
	@Override
	public List<AbstractModelElement> getChildren() {
		return children.get();
	}

	/** The children of the given type, in order (a new list). */
	public <T> List<T> getChildren(Class<T> type) {
		return children.get(type);
	}

	/**
	 * The elements of the type that belong to this container; an agent type looks into its levels
	 * too.
	 */
	protected <T> List<T> collect(Class<T> type) {
		// A hook for subclasses; here it returns just the direct children of the type, which
		// getViewAreas and getAnalysisDataElements go through.
		return getChildren(type);
	}

	public List<ViewArea> getViewAreas() {
		return collect(ViewArea.class);
	}

	public List<AbstractDataElement> getAnalysisDataElements() {
		return collect(AbstractDataElement.class);
	}

	/** The children, with those inherited from a base type where the container has one. */
	public List<AbstractModelElement> getChildrenWithInherited() {
		// A new list, so callers may change it without touching the children.
		return new ArrayList<>(getChildren());
	}

	@Override
	public List<AbstractGraphicalElement> getGraphicalChildren() {
		return getChildren(AbstractGraphicalElement.class);
	}

	/** The graphical children drawn on the animation layer: the graphical children here. */
	@Override
	public List<AbstractModelElement> getAnimationLayerElements() {
		// Copied into a new list that callers may change without affecting the children.
		return new ArrayList<>(getGraphicalChildren());
	}

	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		// Only null and the container itself are refused here.
		return element != null && element != this;
	}

	/** Adds the element at the end. */
	@Override
	public void addModelElement(AbstractModelElement element) {
		// Passing null as the element to insert before appends.
		children.insertBefore(element, null);
	}

	/**
	 * Adds the element at the index (0 to size), sets its parent and fires "Child added". An
	 * element already here is left where it is.
	 */
	public void addModelElement(int index, AbstractModelElement element) {
		List<AbstractModelElement> list = children.get();
		// Negative indexes count as 0, and indexes at or past the end append. Example: with
		// children [a, b, c], index 1 inserts before b, giving [a, e, b, c], and index 7 appends.
		int i = Math.max(0, index);
		children.insertBefore(element, i < list.size() ? list.get(i) : null);
	}

	/**
	 * Removes the element and fires "Child removed". The element keeps its parent reference but
	 * no longer notifies this container's listeners.
	 */
	@Override
	public boolean removeModelElement(AbstractModelElement element) {
		return children.remove(element);
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		addModelElement((AbstractModelElement) element);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		return removeModelElement((AbstractModelElement) element);
	}

	/** The position of the child, or -1. */
	public int indexOf(AbstractModelElement element) {
		return children.get().indexOf(element);
	}

	@Override
	public AbstractModelElement getFollowingElement(AbstractModelElement element) {
		return children.getFollowing(element);
	}

	@Override
	public void moveBefore(AbstractModelElement element, AbstractModelElement before) {
		children.moveBefore(element, before);
	}

	@Override
	public void insertBefore(AbstractModelElement element, AbstractModelElement before) {
		children.insertBefore(element, before);
	}

	/**
	 * desiredName if no element of this container has it, else desiredName followed by the lowest
	 * number free. The elements are the children and, below them, the members of levels, groups,
	 * networks and other holders (not those of other agent types): one name space.
	 */
	@Override
	public String getFreeElementName(String desiredName) {
		return freeName(desiredName, namesBelow());
	}

	/** count different names free in this container, the first being getFreeElementName's. */
	public List<String> getFreeElementNames(String desiredName, int count) {
		return freeNames(desiredName, count, namesBelow());
	}

	/**
	 * desiredName if none of the elements has it, else desiredName followed by the lowest number
	 * from 1 that none has.
	 */
	public static String getFreeElementName(String desiredName, Iterable<? extends OMAbstractModelElement> elements) {
		return freeName(desiredName, names(elements));
	}

	/** count different names, each free among the elements, the first being getFreeElementName's. */
	public static List<String> getFreeElementNames(String desiredName, int count, Iterable<? extends OMAbstractModelElement> elements) {
		return freeNames(desiredName, count, names(elements));
	}

	/**
	 * Each name is added to used before the next search, so with X and X1 taken and count 2 the
	 * result is [X2, X3]. used is always a fresh set, so no container is touched.
	 */
	private static List<String> freeNames(String desiredName, int count, Set<String> used) {
		List<String> result = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			String name = freeName(desiredName, used);
			result.add(name);
			used.add(name);
		}
		return result;
	}

	private Set<String> namesBelow() {
		Set<String> used = new HashSet<>();
		addNames(this, used);
		return used;
	}

	private static void addNames(IReadContainer container, Set<String> used) {
		for (AbstractModelElement e : container.getChildren()) {
			used.add(e.getName());
			// The recursion stops at ActiveObjectClass elements: their own name counts, but the
			// names inside them are a separate name space.
			if (e instanceof IReadContainer c && !(e instanceof ActiveObjectClass)) {
				addNames(c, used);
			}
		}
	}

	private static Set<String> names(Iterable<? extends OMAbstractModelElement> elements) {
		Set<String> used = new HashSet<>();
		for (OMAbstractModelElement e : elements) {
			used.add(e.getName());
		}
		return used;
	}

	/**
	 * The search starts at 1, so X never becomes X0, and it stops at the first gap: with X, X1 and
	 * X3 taken, X2 is returned.
	 */
	private static String freeName(String desiredName, Set<String> used) {
		if (!used.contains(desiredName)) {
			return desiredName;
		}
		int n = 1;
		while (used.contains(desiredName + n)) {
			n++;
		}
		return desiredName + n;
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		// An array snapshot of the children, in order.
		return children.get().toArray(new ITreeNode[0]);
	}

	/**
	 * A deep copy: the children are cloned too, each with the copy as its parent.
	 */
	@Override
	public AbstractContainerElement clone() {
		AbstractContainerElement copy = (AbstractContainerElement) super.clone();
		// Object.clone copied only the reference to the child list; without this the copy and the
		// original would share and change the same children.
		copy.children = children.copyFor(copy);
		return copy;
	}
}
