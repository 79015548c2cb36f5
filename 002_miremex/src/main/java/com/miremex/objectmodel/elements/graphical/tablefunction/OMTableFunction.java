package com.miremex.objectmodel.elements.graphical.tablefunction;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of TableFunction (OM8 maps the one to the other). */
public interface OMTableFunction extends OMAbstractGraphicalElement {
}
