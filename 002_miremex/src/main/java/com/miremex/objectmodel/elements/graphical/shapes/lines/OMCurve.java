package com.miremex.objectmodel.elements.graphical.shapes.lines;

/** The object model's interface of Curve (OM8 maps the one to the other). */
public interface OMCurve extends OMPolyline {
}
