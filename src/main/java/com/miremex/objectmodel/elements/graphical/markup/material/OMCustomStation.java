package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A station of any outline that conveyors start or end at.
 */
public interface OMCustomStation extends OMAbstractMarkup {
}
