package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of Button (ObjectModelFactory maps the one to the other). */
public interface OMButton extends OMAbstractAnimationLayerElement {
}
