package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A pipe that carries fluid.
 */
public interface OMPipe extends OMAbstractMarkup {
}
