package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A group of escalators side by side.
 */
public interface OMEscalatorGroup extends OMAbstractMarkup {
}
