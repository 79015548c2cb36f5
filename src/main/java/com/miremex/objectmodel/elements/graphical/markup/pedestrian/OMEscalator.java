package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * An escalator of an escalator group.
 */
public interface OMEscalator extends OMAbstractMarkup {
}
