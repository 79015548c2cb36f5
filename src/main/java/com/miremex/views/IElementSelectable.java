/*
 * Contract for parts that let outside code select one element or several, optionally also showing
 * them.
 */
package com.miremex.views;

import java.util.Collection;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A part whose elements can be selected from outside.
 */
public interface IElementSelectable {
	void setSelectionToElement(AbstractGraphicalElement element, boolean showElement);

	void setSelectionToElements(Collection<? extends AbstractModelElement> elements, boolean showElement);
}
