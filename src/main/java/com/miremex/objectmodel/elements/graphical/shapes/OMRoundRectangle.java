package com.miremex.objectmodel.elements.graphical.shapes;

/** The object model's interface of RoundRectangle (ObjectModelFactory maps the one to the other). */
public interface OMRoundRectangle extends OMRectangle {
}
