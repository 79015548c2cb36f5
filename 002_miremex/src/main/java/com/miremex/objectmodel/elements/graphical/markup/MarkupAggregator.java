package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.GraphicalChildren;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Markup that holds other markup (networks, ...): an ordered member list with the
 * container events ("Child added", "Child removed", "Children order changed"). Members keep their
 * own coordinates (those of the aggregator's container).
 *
 * @param <T> the kind of element it holds
 */
public abstract class MarkupAggregator<T extends OMAbstractModelElement> extends AbstractMarkup
		implements OMAbstractMarkupAggregator<T>, IOrderableContainer {
	private static final long serialVersionUID = 1L;

	private GraphicalChildren children = new GraphicalChildren(this);

	protected MarkupAggregator() {
		setLabel(new Label(this)); // the network editor moves it with the root
	}

	@Override
	public List<AbstractModelElement> getChildren() {
		return children.get();
	}

	/** The members of the given type, in order (a new list; for subclasses). */
	protected <E> List<E> getChildren(Class<E> type) {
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
	public boolean acceptAsChild(AbstractModelElement element) {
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
		return AbstractContainerElement.getFreeElementName(desiredName, children.get());
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return children.get().toArray(new ITreeNode[0]);
	}

	/** A copy holding copies of the members. */
	@Override
	public MarkupAggregator<T> clone() {
		@SuppressWarnings("unchecked")
		MarkupAggregator<T> copy = (MarkupAggregator<T>) super.clone();
		copy.children = children.copyFor(copy);
		return copy;
	}
}
