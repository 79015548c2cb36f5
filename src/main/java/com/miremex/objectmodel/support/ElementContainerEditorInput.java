/*
 * Editor input that holds a container element and an optional element to centre on. Its name,
 * tooltip and adapters all come from the container. Equality and hashing look only at the
 * container's identity, so the element to centre on plays no part in matching an input to an
 * editor that is already open.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input of a container element (an agent class) and, optionally, an element the editor
 * centres on when it opens. Two inputs of the same container are equal, so the workbench reuses
 * the editor already open on it.
 */
public class ElementContainerEditorInput implements IEditorInput {
	private final AbstractContainerElement containerElement;
	private final AbstractGraphicalElement elementToCenter;

	public ElementContainerEditorInput(AbstractContainerElement containerElement, AbstractGraphicalElement elementToCenter) {
		this.containerElement = containerElement;
		this.elementToCenter = elementToCenter;
	}

	public AbstractContainerElement getContainerElement() {
		return containerElement;
	}

	public AbstractGraphicalElement getElementToCenter() {
		return elementToCenter;
	}

	@Override
	public boolean exists() {
		// Returning false keeps the workbench from listing this input among recently opened
		// editors.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	@Override
	public String getName() {
		return containerElement.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		// With no persistable element, the workbench cannot save this input and restore it in a
		// later session.
		return null;
	}

	@Override
	public String getToolTipText() {
		return containerElement.getName();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Adapts only to types the container element is an instance of; any other type gives null.
		return adapter.isInstance(containerElement) ? adapter.cast(containerElement) : null;
	}

	@Override
	public boolean equals(Object o) {
		// Compares containers by identity, not by equals, and ignores elementToCenter; hashCode
		// uses the identity hash so that the two agree.
		return o instanceof ElementContainerEditorInput i && i.containerElement == containerElement;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(containerElement);
	}
}
