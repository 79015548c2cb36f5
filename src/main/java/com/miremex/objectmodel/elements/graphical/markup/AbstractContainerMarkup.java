/*
 * Gives markup an ordered list of other elements as members, kept in a GraphicalChildren owned by
 * this object. Every container operation goes straight to that list: add, insert before, remove,
 * move, find the following member, name lookup and tree listing. clone gives the copy its own
 * list, built by copyFor.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.GraphicalChildren;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Markup that owns other markup as its members (a network its elements; a conveyor its stations,
 * positions and spurs; a road its stoplines and stops; an escalator group its escalators, ...),
 * with the container events of AbstractContainerElement.
 */
public abstract class AbstractContainerMarkup extends AbstractMarkup implements IOrderableContainer {
	private static final long serialVersionUID = 1L;

	private GraphicalChildren children = new GraphicalChildren(this);

	@Override
	public List<AbstractModelElement> getChildren() {
		return children.get();
	}

	/** The members of the given type, in order (a new list). */
	protected <E> List<E> getChildren(Class<E> type) {
		return children.get(type);
	}

	@Override
	public List<AbstractGraphicalElement> getGraphicalChildren() {
		return children.getGraphical();
	}

	@Override
	public List<AbstractModelElement> getAnimationLayerElements() {
		// A new list is needed to widen the element type to AbstractModelElement, and changing it
		// leaves the members alone.
		return new ArrayList<>(children.getGraphical());
	}

	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		// Refuses only null and the container itself; any other element type may become a member.
		return element != null && element != this;
	}

	@Override
	public void addModelElement(AbstractModelElement element) {
		children.insertBefore(element, null);
	}

	@Override
	public void insertBefore(AbstractModelElement element, AbstractModelElement before) {
		children.insertBefore(element, before);
	}

	@Override
	public boolean removeModelElement(AbstractModelElement element) {
		return children.remove(element);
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
	public String getFreeElementName(String desiredName) {
		// Checks the wanted name only against this container's own members, not those of enclosing
		// containers.
		return AbstractContainerElement.getFreeElementName(desiredName, children.get());
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return children.get().toArray(new ITreeNode[0]);
	}

	/** A copy holding copies of the members. */
	@Override
	public AbstractContainerMarkup clone() {
		AbstractContainerMarkup copy = (AbstractContainerMarkup) super.clone();
		// Gives the copy a member list of its own, built by copyFor with the copy as owner.
		copy.children = children.copyFor(copy);
		return copy;
	}
}
