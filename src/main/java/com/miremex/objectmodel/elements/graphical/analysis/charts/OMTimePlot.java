package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of TimePlot (ObjectModelFactory maps the one to the other). */
public interface OMTimePlot extends OMAbstractGraphicalElement {
}
