package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/** The object model's interface of Polyline (ObjectModelFactory maps the one to the other). */
public interface OMPolyline extends OMAbstractAnimationLayerElement {
}
