package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * Markup placed along a road (stoplines, bus stops, parking lots) by its offset from the road's
 * start.
 */
public interface OMAbstractRoadMarkup extends OMAbstractMarkup, IOffset {
}
