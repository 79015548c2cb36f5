package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of Text (ObjectModelFactory maps the one to the other). */
public interface OMText extends OMAbstractAnimationLayerElement {
}
