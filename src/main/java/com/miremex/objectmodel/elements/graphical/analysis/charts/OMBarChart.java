package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of BarChart (ObjectModelFactory maps the one to the other). */
public interface OMBarChart extends OMAbstractGraphicalElement {
}
