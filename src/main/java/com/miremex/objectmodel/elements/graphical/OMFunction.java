package com.miremex.objectmodel.elements.graphical;

/** The object model's interface of Function (ObjectModelFactory maps the one to the other). */
public interface OMFunction extends OMAbstractGraphicalElement {
}
