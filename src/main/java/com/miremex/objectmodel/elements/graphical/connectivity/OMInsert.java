package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of Insert (ObjectModelFactory maps the one to the other). */
public interface OMInsert extends OMAbstractGraphicalElement {
}
