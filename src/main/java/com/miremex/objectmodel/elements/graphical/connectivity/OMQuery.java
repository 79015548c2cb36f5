package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of Query (ObjectModelFactory maps the one to the other). */
public interface OMQuery extends OMAbstractGraphicalElement {
}
