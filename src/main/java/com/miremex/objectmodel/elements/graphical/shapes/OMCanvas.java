package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of Canvas (ObjectModelFactory maps the one to the other). */
public interface OMCanvas extends OMAbstractAnimationLayerElement {
}
