package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of Histogram2D (ObjectModelFactory maps the one to the other). */
public interface OMHistogram2D extends OMAbstractGraphicalElement {
}
