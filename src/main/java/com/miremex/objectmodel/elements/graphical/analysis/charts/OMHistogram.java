package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of Histogram (ObjectModelFactory maps the one to the other). */
public interface OMHistogram extends OMAbstractGraphicalElement {
}
