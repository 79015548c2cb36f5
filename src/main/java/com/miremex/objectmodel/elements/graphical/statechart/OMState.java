package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of State (ObjectModelFactory maps the one to the other). */
public interface OMState extends OMAbstractGraphicalElement {
}
