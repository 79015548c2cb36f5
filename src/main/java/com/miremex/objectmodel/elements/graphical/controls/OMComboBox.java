package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of ComboBox (ObjectModelFactory maps the one to the other). */
public interface OMComboBox extends OMAbstractAnimationLayerElement {
}
