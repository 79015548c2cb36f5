package com.miremex.search;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * One hit of a search in the model: the element found.
 */
public class SearchResultEntry {
	private final AbstractModelElement element;

	public SearchResultEntry(AbstractModelElement element) {
		this.element = element;
	}

	public AbstractModelElement getElement() {
		return element;
	}

	@Override
	public String toString() {
		return String.valueOf(element);
	}
}
