package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A tank that stores fluid.
 */
public interface OMStorageTank extends OMAbstractMarkup {
}
