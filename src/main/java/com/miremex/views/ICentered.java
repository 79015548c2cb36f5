/*
 * Contract for parts that scroll one element or several into the middle of their view, optionally
 * selecting them too.
 */
package com.miremex.views;

import java.util.Collection;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A part that can scroll elements into the middle of its view (reveal an element picked in the
 * model tree or a search).
 */
public interface ICentered {
	void ensureCentred(AbstractGraphicalElement element, boolean setSelected);

	void ensureCentred(Collection<? extends AbstractModelElement> elements, boolean setSelected);
}
