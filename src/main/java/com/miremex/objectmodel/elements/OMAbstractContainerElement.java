/*
 * Declares a model element that owns children, which it lists both as all children and as
 * graphical children only, and gives each child a free name. The default methods that change
 * children cast this object to IContainer, or to IOrderableContainer for ordering, and cast the
 * argument to AbstractModelElement. An implementing class must therefore be one of those
 * containers, or the defaults throw ClassCastException.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.List;

/**
 * A model element that holds children.
 */
public interface OMAbstractContainerElement extends OMAbstractModelElement {
	List<? extends OMAbstractModelElement> getChildren();

	List<AbstractGraphicalElement> getGraphicalChildren();

	/**
	 * The implementing class has to be an IContainer, and the element an AbstractModelElement, or
	 * this throws ClassCastException.
	 */
	default void addModelElement(OMAbstractModelElement element) {
		((IContainer) this).addModelElement((AbstractModelElement) element);
	}

	/** desiredName if no child has it, else desiredName followed by the lowest free number. */
	String getFreeElementName(String desiredName);

	/** The child after the element, or null. */
	default OMAbstractModelElement getFollowingElement(OMAbstractModelElement element) {
		// Ordering is a separate capability: only a container that is also an IOrderableContainer
		// supports this method and moveBefore.
		return ((IOrderableContainer) this).getFollowingElement((AbstractModelElement) element);
	}

	/** Moves the child in front of before (to the end when before is null). */
	default void moveBefore(OMAbstractModelElement element, OMAbstractModelElement before) {
		((IOrderableContainer) this).moveBefore((AbstractModelElement) element, (AbstractModelElement) before);
	}

	/**
	 * Returns the container's own answer, so false means its IContainer implementation did not
	 * remove the element.
	 */
	default boolean removeModelElement(OMAbstractModelElement element) {
		return ((IContainer) this).removeModelElement((AbstractModelElement) element);
	}
}
