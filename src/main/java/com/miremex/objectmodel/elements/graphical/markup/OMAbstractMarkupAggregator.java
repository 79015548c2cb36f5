/*
 * Gives object-model callers an add and a remove that take OMAbstractModelElement and hand the
 * element on to the container methods that take AbstractModelElement.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.List;

/**
 * Markup that holds markup (a network, a level, ...); its members keep the coordinates of its
 * container.
 *
 * @param <T> the kind of element it holds
 */
public interface OMAbstractMarkupAggregator<T extends OMAbstractModelElement> extends OMAbstractMarkup, IGraphicalContainer {
	/**
	 * Narrows the inherited return type so that members are known to be AbstractModelElement.
	 */
	@Override
	List<? extends AbstractModelElement> getChildren();

	/** The members drawn on the animation layer, in drawing order. */
	List<? extends OMAbstractModelElement> getAnimationLayerElements();

	default void addModelElement(OMAbstractModelElement element) {
		// The cast picks the AbstractModelElement overload; without it the call would resolve to
		// this method again. An element of another class throws ClassCastException.
		addModelElement((AbstractModelElement) element);
	}

	default boolean removeModelElement(OMAbstractModelElement element) {
		return removeModelElement((AbstractModelElement) element);
	}
}
