package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of CollectionVariable (OM8 maps the one to the other). */
public interface OMCollectionVariable extends OMAbstractGraphicalElement {
}
