package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of Plot (ObjectModelFactory maps the one to the other). */
public interface OMPlot extends OMAbstractGraphicalElement {
}
