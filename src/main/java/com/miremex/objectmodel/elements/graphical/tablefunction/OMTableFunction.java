package com.miremex.objectmodel.elements.graphical.tablefunction;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of TableFunction (ObjectModelFactory maps the one to the other). */
public interface OMTableFunction extends OMAbstractGraphicalElement {
}
