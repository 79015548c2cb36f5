package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of AuxVariable (ObjectModelFactory maps the one to the other). */
public interface OMAuxVariable extends OMAbstractGraphicalElement {
}
