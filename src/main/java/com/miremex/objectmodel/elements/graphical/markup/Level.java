/*
 * Holds the elements on one level in a GraphicalChildren list bound to the level and forwards
 * every container operation to it: add, insert, move, remove, naming and tree listing. An element
 * gets in only once acceptAsChild allows it, and its place in the list is the order that
 * getGraphicalChildren and getAnimationLayerElements return. Cloning binds a new child list to the
 * copy.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.PropertyName;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.GraphicalChildren;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A level of an agent type (a child of the type): presentation and markup lie on levels, in
 * drawing order, with the container events of AbstractContainerElement. A level is shown by
 * "Level Visibility" while another level is the current one. It is no level element itself
 * (it is not put on a level when pasted).
 */
public class Level extends AbstractAnimationLayerElement implements OMLevel, IOrderableContainer {
	private static final long serialVersionUID = 1L;

	/**
	 * A new level is dimmed while another level is current.
	 */
	@PropertyName("Level Visibility")
	private LevelVisibilityEnum visibility = LevelVisibilityEnum.DIM_NON_CURRENT;

	/**
	 * Built with the level as its owner, which is why clone replaces it rather than sharing it.
	 */
	private GraphicalChildren children = new GraphicalChildren(this);

	/** Its label is hidden: the network editor that edits a selected level moves it with the root. */
	public Level() {
		setLabel(new Label(this));
		setShowLabel(false);
	}

	public LevelVisibilityEnum getVisibility() {
		return visibility;
	}

	public void setVisibility(LevelVisibilityEnum visibility) {
		LevelVisibilityEnum old = this.visibility;
		this.visibility = visibility;
		firePropertyChange("Level Visibility", old, visibility);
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
		// Returned as a new ArrayList, so callers may change it without touching the level's own
		// list.
		return new ArrayList<>(children.getGraphical());
	}

	/** Anything but a level may lie on a level. */
	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		// Null is refused too, so a missing element never reaches the child list.
		return element != null && !(element instanceof Level);
	}

	@Override
	public void addModelElement(AbstractModelElement element) {
		// Uses insertBefore with no following element, the same route insertBefore takes with one.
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
		// Only the names directly on this level are checked, so a name free here may still be in
		// use on another level.
		return AbstractContainerElement.getFreeElementName(desiredName, children.get());
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		// Every child must be an ITreeNode, or toArray throws ArrayStoreException.
		return children.get().toArray(new ITreeNode[0]);
	}

	/** A copy holding copies of the elements on the level. */
	@Override
	public Level clone() {
		Level copy = (Level) super.clone();
		// Replaced after super.clone so the copy's children sit in a list owned by the copy and
		// not by this level.
		copy.children = children.copyFor(copy);
		return copy;
	}
}
