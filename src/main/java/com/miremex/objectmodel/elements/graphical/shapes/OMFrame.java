package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of Frame (ObjectModelFactory maps the one to the other). */
public interface OMFrame extends OMAbstractGraphicalElement {
}
