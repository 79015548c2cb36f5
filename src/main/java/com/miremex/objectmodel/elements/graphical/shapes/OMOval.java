package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of Oval (ObjectModelFactory maps the one to the other). */
public interface OMOval extends OMAbstractAnimationLayerElement {
}
