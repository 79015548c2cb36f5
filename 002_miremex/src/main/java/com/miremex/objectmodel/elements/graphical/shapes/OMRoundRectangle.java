package com.miremex.objectmodel.elements.graphical.shapes;

/** The object model's interface of RoundRectangle (OM8 maps the one to the other). */
public interface OMRoundRectangle extends OMRectangle {
}
