package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A belt that carries bulk material.
 */
public interface OMBulkConveyorBelt extends OMAbstractMarkup {
}
