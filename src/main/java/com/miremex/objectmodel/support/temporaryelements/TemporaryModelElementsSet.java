/*
 * Pairs a container with the temporary elements shown in it.
 */
package com.miremex.objectmodel.support.temporaryelements;

import com.miremex.objectmodel.elements.AbstractModelElement;

import java.util.List;

/**
 * The temporary elements shown in one container (such as a GIS map).
 */
public class TemporaryModelElementsSet {
	private final AbstractModelElement targetContainer;
	private final List<TemporaryModelElement> elements;

	public TemporaryModelElementsSet(AbstractModelElement targetContainer, List<TemporaryModelElement> elements) {
		this.targetContainer = targetContainer;
		// The list is kept as given, not copied, so later changes by the caller show through
		// getElements.
		this.elements = elements;
	}

	public AbstractModelElement getTargetContainer() {
		return targetContainer;
	}

	public List<TemporaryModelElement> getElements() {
		return elements;
	}
}
