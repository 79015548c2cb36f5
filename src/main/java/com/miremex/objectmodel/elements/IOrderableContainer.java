package com.miremex.objectmodel.elements;

import java.util.List;

/**
 * A container whose children's order (drawing order) can be changed.
 */
public interface IOrderableContainer extends IGraphicalContainer {
	/** The child that follows the element, or null if it is the last one. */
	AbstractModelElement getFollowingElement(AbstractModelElement element);

	/** Moves the element in front of before (to the end when before is null). */
	void moveBefore(AbstractModelElement element, AbstractModelElement before);

	/**
	 * Adds the element in front of before (at the end when before is null or not a child), sets
	 * its parent and fires "Child added".
	 */
	void insertBefore(AbstractModelElement element, AbstractModelElement before);

	/** The graphical children drawn on the animation layer, in drawing order. */
	List<AbstractModelElement> getAnimationLayerElements();
}
