package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of RadioButtons (ObjectModelFactory maps the one to the other). */
public interface OMRadioButtons extends OMAbstractAnimationLayerElement {
}
