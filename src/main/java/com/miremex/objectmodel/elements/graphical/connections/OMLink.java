package com.miremex.objectmodel.elements.graphical.connections;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of Link (ObjectModelFactory maps the one to the other). */
public interface OMLink extends OMAbstractGraphicalElement {
}
