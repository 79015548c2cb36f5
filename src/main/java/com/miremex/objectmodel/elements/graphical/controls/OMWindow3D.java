package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of Window3D (ObjectModelFactory maps the one to the other). */
public interface OMWindow3D extends OMAbstractAnimationLayerElement {
}
