package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of Line (ObjectModelFactory maps the one to the other). */
public interface OMLine extends OMAbstractAnimationLayerElement {
}
