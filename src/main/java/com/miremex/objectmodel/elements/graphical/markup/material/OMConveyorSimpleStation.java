/*
 * Adds the one accessor a simple station needs to material markup: the controller of its library
 * element.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;

/**
 * A station on a stretch of a conveyor, configured by its library block.
 */
public interface OMConveyorSimpleStation extends OMAbstractMaterialMarkup {
	OMLibraryElementController getLibraryController();
}
