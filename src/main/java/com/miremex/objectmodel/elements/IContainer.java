/*
 * Declares how children are accepted, added, removed and given free names; the default methods
 * cast the OM interface forms to AbstractModelElement and delegate to the abstract methods.
 */
package com.miremex.objectmodel.elements;

/**
 * An element that holds children: adding sets the child's parent, removing lets it go; both fire
 * "Child added" / "Child removed" from the container.
 */
public interface IContainer extends IReadContainer {
	/** True if the element may be a child of this container. */
	boolean acceptAsChild(AbstractModelElement element);

	/**
	 * The cast requires that every OMAbstractModelElement passed in is also an
	 * AbstractModelElement; any other object throws ClassCastException.
	 */
	default boolean acceptAsChild(OMAbstractModelElement element) {
		return acceptAsChild((AbstractModelElement) element);
	}

	void addModelElement(AbstractModelElement element);

	/** Returns true if the element was a child. */
	boolean removeModelElement(AbstractModelElement element);

	/** Adds an element given by its interface. */
	default void addModelElement(OMAbstractModelElement element) {
		addModelElement((AbstractModelElement) element);
	}

	/** Removes an element given by its interface. */
	default boolean removeModelElement(OMAbstractModelElement element) {
		return removeModelElement((AbstractModelElement) element);
	}

	/** desiredName if no child has it, else desiredName followed by the lowest free number. */
	String getFreeElementName(String desiredName);
}
