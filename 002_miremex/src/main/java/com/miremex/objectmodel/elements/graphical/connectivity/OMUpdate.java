package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of Update (OM8 maps the one to the other). */
public interface OMUpdate extends OMAbstractGraphicalElement {
}
