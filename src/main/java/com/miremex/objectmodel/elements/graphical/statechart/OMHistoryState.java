package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of HistoryState (ObjectModelFactory maps the one to the other). */
public interface OMHistoryState extends OMAbstractGraphicalElement {
}
