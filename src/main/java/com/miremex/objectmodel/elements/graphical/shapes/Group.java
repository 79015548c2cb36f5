/*
 * Makes a group of presentation elements that is itself a shape, with an observable rotation and a
 * child list held in GraphicalChildren. Every container method delegates to that list, so order,
 * insertion and removal follow its rules. Cloning rebuilds the list for the copy, so the two
 * groups never share members.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.GraphicalChildren;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of presentation elements: its members (its children, in drawing order) are placed
 * relative to it, x, y and z offset by the group's position and then rotated by its "Rotation".
 * Groups nest. Like a container it fires "Child added", "Child removed" and "Children order
 * changed".
 */
public class Group extends AbstractShape implements OMGroup, IOrderableContainer, IRotatable {

	@PropertyName("Rotation")
	private float rotation;

	private GraphicalChildren children = new GraphicalChildren(this);

	public Group() {
		// Every new group gets its own label, built with the group as owner.
		setLabel(new Label(this));
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		// Fires "Rotation" with the old and new values.
		firePropertyChange("Rotation", old, rotation);
	}

	@Override
	public List<AbstractModelElement> getChildren() {
		return children.get();
	}

	@Override
	public List<AbstractGraphicalElement> getGraphicalChildren() {
		return children.getGraphical();
	}

	@Override
	public List<AbstractModelElement> getAnimationLayerElements() {
		// Returns a new list, so callers can change it without touching the group.
		return new ArrayList<>(children.getGraphical());
	}

	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		// Refuses only null and the group itself; no other check is made here.
		return element != null && element != this;
	}

	@Override
	public void addModelElement(AbstractModelElement element) {
		// Adding is an insert with a null successor, the same path as insertBefore.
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
		// Names are checked against every child of the group.
		return AbstractContainerElement.getFreeElementName(desiredName, children.get());
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return children.get().toArray(new ITreeNode[0]);
	}

	/** A copy holding copies of the members. */
	@Override
	public Group clone() {
		Group copy = (Group) super.clone();
		// The copy's member list is built for the copy as owner, so members are copies and not
		// shared.
		copy.children = children.copyFor(copy);
		return copy;
	}
}
