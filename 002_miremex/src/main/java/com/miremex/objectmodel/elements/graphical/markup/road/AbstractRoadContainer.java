package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.GraphicalChildren;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Road markup that owns members (a road its stoplines, stops and parking lots; a junction its lane
 * connectors and traffic lights), with the container events of AbstractContainerElement.
 */
abstract class AbstractRoadContainer extends AbstractMarkup implements IOrderableContainer {
	private static final long serialVersionUID = 1L;

	private GraphicalChildren children = new GraphicalChildren(this);

	@Override
	public List<AbstractModelElement> getChildren() {
		return children.get();
	}

	/** The members of the given type, in order (a new list). */
	<E> List<E> getChildren(Class<E> type) {
		return children.get(type);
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
		return AbstractContainerElement.getFreeElementName(desiredName, children.get());
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return children.get().toArray(new ITreeNode[0]);
	}

	/** A copy holding copies of the members. */
	@Override
	public AbstractRoadContainer clone() {
		AbstractRoadContainer copy = (AbstractRoadContainer) super.clone();
		copy.children = children.copyFor(copy);
		return copy;
	}
}
