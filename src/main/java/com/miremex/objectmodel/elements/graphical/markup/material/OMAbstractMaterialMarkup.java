package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * Material handling markup placed along a conveyor (stations, positions).
 */
public interface OMAbstractMaterialMarkup extends OMAbstractMarkup {
}
