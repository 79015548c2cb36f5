package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A junction where roads end; it holds the lane connectors across it.
 */
public interface OMRoadJunction extends OMAbstractMarkup {
}
