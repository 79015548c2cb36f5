package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of Image (OM8 maps the one to the other). */
public interface OMImage extends OMAbstractAnimationLayerElement {
}
