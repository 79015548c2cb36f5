package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of CollectionVariable (ObjectModelFactory maps the one to the other). */
public interface OMCollectionVariable extends OMAbstractGraphicalElement {
}
