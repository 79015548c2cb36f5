package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of Slider (OM8 maps the one to the other). */
public interface OMSlider extends OMAbstractAnimationLayerElement {
}
