package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of StackChart (OM8 maps the one to the other). */
public interface OMStackChart extends OMAbstractGraphicalElement {
}
