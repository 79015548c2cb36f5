package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of Rectangle (ObjectModelFactory maps the one to the other). */
public interface OMRectangle extends OMAbstractAnimationLayerElement {
}
