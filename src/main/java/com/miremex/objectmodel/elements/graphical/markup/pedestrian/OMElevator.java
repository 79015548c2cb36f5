package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * An elevator cabin that carries pedestrians between levels.
 */
public interface OMElevator extends OMAbstractMarkup {
}
