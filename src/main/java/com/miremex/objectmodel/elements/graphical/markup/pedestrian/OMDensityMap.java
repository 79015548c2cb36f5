package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/** The object model's interface of DensityMap (ObjectModelFactory maps the one to the other). */
public interface OMDensityMap extends OMAbstractMarkup {
}
