package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of Frame (OM8 maps the one to the other). */
public interface OMFrame extends OMAbstractGraphicalElement {
}
