/*
 * Turns a path into a rail track that is also an ordered container for stoplines. The constructor
 * switches the path type to railroad. Every container operation is handed to one GraphicalChildren
 * list: adding, inserting before a member, removal, reordering, the following member, free names,
 * and the tree and animation views. acceptAsChild admits only RailStopline. getChildren returns
 * the list from children.get() as it is, while getAnimationLayerElements returns a new list each
 * time. clone gives the copy its own list of copied stoplines bound to it, so copying a track also
 * copies its stoplines.
 */
package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.GraphicalChildren;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A rail track: a path drawn as a railroad, from switch to switch (or another track). Its members
 * are the stoplines along it, placed by their "Offset" from its start.
 */
public class RailTrack extends Path implements OMRailTrack, IRailElement, IOrderableContainer {
	private static final long serialVersionUID = 1L;

	private GraphicalChildren children = new GraphicalChildren(this);

	public RailTrack() {
		// Set in the constructor, so a new track is drawn as a railroad from the start rather than
		// as a plain path.
		setPathType(PathTypeEnum.railroad);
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
		return new ArrayList<>(children.getGraphical());
	}

	@Override
	public boolean acceptAsChild(AbstractModelElement element) {
		// Tracks hold stoplines only; switches and other rail markup belong to the railyard
		// instead.
		return element instanceof RailStopline;
	}

	@Override
	public void addModelElement(AbstractModelElement element) {
		// A null "before" element appends, so a new stopline goes last in drawing order, whatever
		// its offset.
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
		// Free names are looked up among this track's stoplines only.
		return AbstractContainerElement.getFreeElementName(desiredName, children.get());
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return children.get().toArray(new ITreeNode[0]);
	}

	/** A copy holding copies of the stoplines. */
	@Override
	public RailTrack clone() {
		RailTrack copy = (RailTrack) super.clone();
		// Without this, the copy would keep the list that super.clone left in place; copyFor gives
		// it its own copied stoplines.
		copy.children = children.copyFor(copy);
		return copy;
	}
}
