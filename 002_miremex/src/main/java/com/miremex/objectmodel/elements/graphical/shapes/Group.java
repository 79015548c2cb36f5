package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A group of presentation elements: its children (in drawing order) are placed relative to it,
 * x, y and z offset by the group's position and then rotated by its "Rotation". Groups nest. Like
 * a container it fires "Child added", "Child removed" and "Children order changed".
 */
public class Group extends AbstractShape implements OMGroup, IOrderableContainer, IRotatable {

	@PropertyName("Rotation")
	private float rotation;

	private List<AbstractModelElement> children = new CopyOnWriteArrayList<>();

	public Group() {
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
		firePropertyChange("Rotation", old, rotation);
	}

	/** The members in drawing order: a read-only view that later changes show through. */
	@Override
	public List<AbstractModelElement> getChildren() {
		return Collections.unmodifiableList(children);
	}

	@Override
	public List<AbstractGraphicalElement> getGraphicalChildren() {
		List<AbstractGraphicalElement> result = new ArrayList<>();
		for (AbstractModelElement child : children) {
			if (child instanceof AbstractGraphicalElement g) {
				result.add(g);
			}
		}
		return result;
	}

	@Override
	public List<AbstractModelElement> getAnimationLayerElements() {
		return new ArrayList<>(getGraphicalChildren());
	}

	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		return element != null && element != this;
	}

	@Override
	public void addModelElement(AbstractModelElement element) {
		insertBefore(element, null);
	}

	/** Adds the element in front of before (at the end if before is null or no member). */
	public void insertBefore(AbstractModelElement element, AbstractModelElement before) {
		if (children.contains(element)) {
			return;
		}
		int i = before == null ? -1 : children.indexOf(before);
		children.add(i < 0 ? children.size() : i, element);
		element.setParent(this);
		firePropertyChange(AbstractContainerElement.CHILD_ADDED, null, element);
	}

	@Override
	public boolean removeModelElement(AbstractModelElement element) {
		if (!children.remove(element)) {
			return false;
		}
		firePropertyChange(AbstractContainerElement.CHILD_REMOVED, element, null);
		return true;
	}

	@Override
	public AbstractModelElement getFollowingElement(AbstractModelElement element) {
		int i = children.indexOf(element);
		return i >= 0 && i + 1 < children.size() ? children.get(i + 1) : null;
	}

	@Override
	public void moveBefore(AbstractModelElement element, AbstractModelElement before) {
		if (element == before || !children.remove(element)) {
			return;
		}
		int i = before == null ? -1 : children.indexOf(before);
		children.add(i < 0 ? children.size() : i, element);
		firePropertyChange(AbstractContainerElement.CHILDREN_ORDER_CHANGED, null, element);
	}

	@Override
	public String getFreeElementName(String desiredName) {
		return AbstractContainerElement.getFreeElementName(desiredName, children);
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return children.toArray(new ITreeNode[0]);
	}

	/** A copy holding copies of the members. */
	@Override
	public Group clone() {
		Group copy = (Group) super.clone();
		copy.children = new CopyOnWriteArrayList<>();
		for (AbstractModelElement child : children) {
			AbstractModelElement c = child.clone();
			copy.children.add(c);
			c.setParent(copy);
		}
		return copy;
	}
}
