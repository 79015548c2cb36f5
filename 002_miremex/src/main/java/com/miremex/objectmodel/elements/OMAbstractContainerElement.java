package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import java.util.List;

/**
 * A model element that holds children.
 */
public interface OMAbstractContainerElement extends OMAbstractModelElement {
	List<? extends OMAbstractModelElement> getChildren();

	List<AbstractGraphicalElement> getGraphicalChildren();

	default void addModelElement(OMAbstractModelElement element) {
		((AbstractContainerElement) this).addModelElement((AbstractModelElement) element);
	}

	default boolean removeModelElement(OMAbstractModelElement element) {
		return ((AbstractContainerElement) this).removeModelElement((AbstractModelElement) element);
	}
}
