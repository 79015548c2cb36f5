package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of Camera3D (ObjectModelFactory maps the one to the other). */
public interface OMCamera3D extends OMAbstractAnimationLayerElement {
}
