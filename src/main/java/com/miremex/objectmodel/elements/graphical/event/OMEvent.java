package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of Event (ObjectModelFactory maps the one to the other). */
public interface OMEvent extends OMAbstractGraphicalElement {
}
