package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of TextFile (ObjectModelFactory maps the one to the other). */
public interface OMTextFile extends OMAbstractGraphicalElement {
}
