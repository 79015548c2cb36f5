package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of FinalState (ObjectModelFactory maps the one to the other). */
public interface OMFinalState extends OMAbstractGraphicalElement {
}
