/*
 * Presents model elements as a JFace structured selection. Every method reads the same fixed list
 * set by the constructor.
 */
package com.miremex.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A selection of model elements.
 */
public class AMESelection implements IStructuredSelection {
	private final List<OMAbstractModelElement> elements;

	public AMESelection(OMAbstractModelElement element) {
		// List.of gives an unmodifiable list and rejects a null element.
		this.elements = List.of(element);
	}

	public AMESelection(OMAbstractModelElement[] elements) {
		// Arrays.asList is backed by the given array, so later writes to that array show in the
		// selection.
		this.elements = Arrays.asList(elements);
	}

	@Override
	public boolean isEmpty() {
		return elements.isEmpty();
	}

	@Override
	public Object getFirstElement() {
		return elements.isEmpty() ? null : elements.get(0);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Iterator iterator() {
		return elements.iterator();
	}

	@Override
	public int size() {
		return elements.size();
	}

	@Override
	public Object[] toArray() {
		return elements.toArray();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List toList() {
		// Returns the internal list itself, which cannot be resized through it.
		return elements;
	}
}
