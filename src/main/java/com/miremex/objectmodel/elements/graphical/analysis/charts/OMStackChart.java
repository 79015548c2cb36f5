package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of StackChart (ObjectModelFactory maps the one to the other). */
public interface OMStackChart extends OMAbstractGraphicalElement {
}
