/*
 * Wraps a model element so that it can be shown for a while without being added to the model; the
 * wrapper only holds the element.
 */
package com.miremex.objectmodel.support.temporaryelements;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * An element shown for a while without being part of the model (for example a GIS region found
 * by a map search).
 */
public class TemporaryModelElement {
	private final AbstractModelElement element;

	public TemporaryModelElement(AbstractModelElement element) {
		this.element = element;
	}

	public AbstractModelElement getElement() {
		return element;
	}
}
