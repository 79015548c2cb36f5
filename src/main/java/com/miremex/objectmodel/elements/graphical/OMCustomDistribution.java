package com.miremex.objectmodel.elements.graphical;

/** The object model's interface of CustomDistribution (ObjectModelFactory maps the one to the other). */
public interface OMCustomDistribution extends OMAbstractGraphicalElement {
}
