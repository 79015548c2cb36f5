package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of Line (OM8 maps the one to the other). */
public interface OMLine extends OMAbstractAnimationLayerElement {
}
