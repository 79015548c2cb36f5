package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/** The object model's interface of Statistics (ObjectModelFactory maps the one to the other). */
public interface OMStatistics extends OMAbstractGraphicalElement {
}
