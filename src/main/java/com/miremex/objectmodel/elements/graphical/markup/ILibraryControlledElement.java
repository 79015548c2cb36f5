/*
 * Exposes the controller through which a library block's settings reach the markup element.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;

/**
 * Markup configured by a library block: the block's parameters are the element's settings.
 */
public interface ILibraryControlledElement {
	OMLibraryElementController getLibraryController();
}
