package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of Histogram2DData (ObjectModelFactory maps the one to the other). */
public interface OMHistogram2DData extends OMAbstractGraphicalElement {
}
