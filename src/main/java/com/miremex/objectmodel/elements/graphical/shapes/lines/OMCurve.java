package com.miremex.objectmodel.elements.graphical.shapes.lines;

/** The object model's interface of Curve (ObjectModelFactory maps the one to the other). */
public interface OMCurve extends OMPolyline {
}
