package com.miremex.objectmodel.elements.graphical;

/** The object model's interface of CustomDistribution (OM8 maps the one to the other). */
public interface OMCustomDistribution extends OMAbstractGraphicalElement {
}
