package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A traffic light of a junction.
 */
public interface OMTrafficLight extends OMAbstractMarkup {
}
