package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of TimeColorChart (ObjectModelFactory maps the one to the other). */
public interface OMTimeColorChart extends OMAbstractGraphicalElement {
}
